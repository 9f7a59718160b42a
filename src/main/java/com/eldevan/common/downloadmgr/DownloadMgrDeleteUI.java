/*
 * Lets the user select finished download entries and delete both their files and their provider
 * rows. ApkQueryHandler loads rows from DownloadProvider.URI_FILE_DOWN off the main thread, hands
 * the cursor to the adapter, and switches between the list and the empty layout. The adapter
 * reports selection counts through mListener, which updates the delete button label and the
 * select-all icon, while the title option selects or clears every row. Each delete click reruns
 * the same filtered query so the list drops the removed rows.
 */
package com.eldevan.common.downloadmgr;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.eldevan.common.R;
import com.eldevan.common.downloadmgr.db.DownloadProvider;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.common.widget.TopBarView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Set;

public class DownloadMgrDeleteUI extends Activity {

	private ListView mListView;
	private DownloadMgrDeleteAdapter mApkAdapter;
	private Button mBtnDel;
	private LinearLayout mLayoutNoApk;
	private RelativeLayout mLayoutForDel;
	private ApkQueryHandler mQueryHandler;
	private Context mContext;
	private String mWhere = null;
	private TopBarView mTitleLayoutView;
	/**
	 * Mirrors the select-all icon; both the title option listener and mListener set it, so the two
	 * stay consistent with the adapter's selection.
	 */
	private boolean isChecked = false;

	/**
	 * Results come back through a weak reference, so a finished activity can be collected while a
	 * query is pending; in that case the result is ignored.
	 */
	private static class ApkQueryHandler extends AsyncQueryHandler {
		private WeakReference<DownloadMgrDeleteUI> mRef = null;

		public ApkQueryHandler(ContentResolver cr, DownloadMgrDeleteUI activity) {
			super(cr);

			mRef = new WeakReference<DownloadMgrDeleteUI>(activity);
		}

		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			DownloadMgrDeleteUI activity = mRef.get();
			if (activity == null || cursor == null) {
				return;
			}

			// An empty result hides the select-all option and the delete bar and shows the no-file
			// layout instead.
			if (cursor.getCount() > 0) {
				activity.mTitleLayoutView.setOptionLayoutVisible(true);
				activity.mLayoutForDel.setVisibility(View.VISIBLE);
				activity.mLayoutNoApk.setVisibility(View.GONE);
			} else {
				activity.mTitleLayoutView.setOptionLayoutVisible(false);
				activity.mLayoutForDel.setVisibility(View.GONE);
				activity.mLayoutNoApk.setVisibility(View.VISIBLE);
			}

			// The adapter takes the cursor through changeCursor; without an adapter the cursor is
			// closed here instead.
			if (activity.mApkAdapter != null) {
				activity.mApkAdapter.changeCursor(cursor);
			} else {
				cursor.close();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_manage_delete);
		mContext = this;
		initTitle();
		mLayoutForDel = (RelativeLayout) findViewById(R.id.delApkLayout);
		mLayoutNoApk = (LinearLayout) findViewById(R.id.noApkLayout);

		mBtnDel = (Button) findViewById(R.id.btn_dialog_set);
		// The label is a format string filled with the selected count, starting at 0.
		mBtnDel.setText(getString(R.string.deleteOK, 0));
		mListView = (ListView) findViewById(R.id.apkList);
		mApkAdapter = new DownloadMgrDeleteAdapter(this, mListener);
		mListView.setAdapter(mApkAdapter);
		mListView.setDividerHeight(1);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mQueryHandler = new ApkQueryHandler(getContentResolver(), this);
		// Skip the section label rows and downloads that are still running
		mWhere = "state<>0 and state<>10 and state<>1";
		// Token 1 is not read by onQueryComplete. The excluded state values 0, 10 and 1 equal
		// DownloadModel's DOWNLOAD_STATE_UI_LABEL_DOWNLOADING, DOWNLOAD_STATE_UI_LABEL_DOWNLOADED
		// and DOWNLOAD_STATE_STARTING.
		mQueryHandler.startQuery(1, null, DownloadProvider.URI_FILE_DOWN, null,
				mWhere, null, null);

		mBtnDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Set<String> filePaths = mApkAdapter.getFilePaths();
				// With nothing selected only a prompt toast appears, but the adapter refresh and
				// requery below still run.
				if (filePaths.size() > 0) {
					boolean hasFileDelete = false;
					for (String path : filePaths) {
						File file = new File(path);
						Log.i("*****"," "+file.getName());
						// The success toast depends only on whether at least one file actually
						// existed and was deleted.
						if (file != null && file.exists()) {
							file.delete();
							hasFileDelete = true;
						}

						// The provider row is removed for every selected path even when its file
						// is already gone, so stale rows are cleared as well.
						getContentResolver().delete(
								DownloadProvider.URI_FILE_DOWN,
								"path=?",
								new String[] { path });
					}

					if (hasFileDelete) {
						RuyiToast.show(mContext, R.string.delApkSuccess);
					}
				} else {
					RuyiToast.show(mContext, R.string.selectFilesToDel);
				}

				// Runs after either branch and is followed by a fresh query with the same filter.
				mApkAdapter.refreshAfterDelete();

				mQueryHandler.startQuery(1, null,
						DownloadProvider.URI_FILE_DOWN, null, mWhere, null,
						null);

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the adapter's current cursor when the screen is destroyed.
		mApkAdapter.changeCursor(null);
	}

	private void initTitle() {
		mTitleLayoutView = (TopBarView) findViewById(R.id.titleView);
		mTitleLayoutView.setTitle(R.string.apk_manage);
		mTitleLayoutView.setTitleSize();
		mTitleLayoutView.setOptionImageRes(R.drawable.check_btn_false);
		mTitleLayoutView.setOptionLayoutVisible(false);
		mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {

			@Override
			public void onCancelClickListener() {
				DownloadMgrDeleteUI.this.finish();
			}
		});

		mTitleLayoutView.setOnOptionListener(new TopBarView.OnOptionClickListener() {

			@Override
			public void onOptionClickListener() {
				Log.i("isChecked", "==" + isChecked);
				// Each click flips the state: the first selects all rows and shows check_btn_true,
				// the next clears them and shows check_btn_false.
				if (isChecked) {
					mApkAdapter.setNoAllSelected();
					mTitleLayoutView
							.setOptionImageRes(R.drawable.check_btn_false);
					isChecked = false;
				} else {
					mApkAdapter.setAllSelected();
					mTitleLayoutView.setOptionImageRes(R.drawable.check_btn_true);
					isChecked = true;
				}
			}
		});
	}

	private DownloadMgrDeleteAdapter.OnMyItemClickListener mListener = new DownloadMgrDeleteAdapter.OnMyItemClickListener() {

		@Override
		public void onClickItem(int num) {
			// Counts of zero or below all show 0 on the button.
			if (num > 0) {
				mBtnDel.setText(DownloadMgrDeleteUI.this.getString(
						R.string.deleteOK, num));
			} else {
				mBtnDel.setText(DownloadMgrDeleteUI.this.getString(
						R.string.deleteOK, 0));
			}
			int adapterCount = mApkAdapter.getCount();
			// Example: with 5 rows, a count of 5 marks everything selected, any count below 5
			// clears the flag, and a count above 5 leaves icon and flag untouched.
			if (num < adapterCount) {
				isChecked = false;
				mTitleLayoutView.setOptionImageRes(R.drawable.check_btn_false);
			} else if (num == adapterCount) {
				mTitleLayoutView.setOptionImageRes(R.drawable.check_btn_true);
				isChecked = true;
			}
		}
	};
}
