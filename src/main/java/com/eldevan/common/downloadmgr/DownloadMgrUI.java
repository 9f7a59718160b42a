/*
 * Shows every download row from DownloadProvider.URI_FILE_DOWN sorted by clsorder and reloads it
 * on create and on every resume. BackgroundQueryHandler runs the query off the main thread, counts
 * rows per clsorder value to feed the adapter's section titles, then either swaps the cursor into
 * DownloadMgrAdapter or shows the empty layout. The title option opens a one-entry menu that
 * starts DownloadMgrDeleteUI; because onResume queries again, returning from it reloads the list.
 * showPopuWindow builds a drop-down whose button deletes one row by id together with its file.
 */
package com.eldevan.common.downloadmgr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.eldevan.common.R;
import com.eldevan.common.downloadmgr.db.DownloadProvider;
import com.eldevan.common.widget.CommonMenuDialog;
import com.eldevan.common.widget.DialogItemData;
import com.eldevan.common.widget.RuyiToast;
import com.eldevan.common.widget.TopBarView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class DownloadMgrUI extends Activity {
	private static final String TAG = "DownloadMgrUI";
	private TopBarView mTitleLayoutView;
	private ListView mListView;
	private DownloadMgrAdapter mAdapter;
	private LinearLayout mLayoutNoDownloadTask;
	private BackgroundQueryHandler mBackgroundQueryHandler;
	private Context mContext;
	public PopupWindow mPopupWindow = null;
	private LayoutInflater mInflater;
	/**
	 * Compared with each freshly counted number of downloading rows; starting at -1 means the
	 * first result can never equal it.
	 */
	private int mDownloadingTaskNum = -1;


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.download_manage);
		mContext = this;
		mInflater = LayoutInflater.from(mContext);
		initTitle();
		mLayoutNoDownloadTask = (LinearLayout) findViewById(R.id.lLayoutNoDownloadTask);
		mListView = (ListView) findViewById(R.id.download_manage_list);
		mAdapter = new DownloadMgrAdapter(this);
		mListView.setAdapter(mAdapter);
		mBackgroundQueryHandler = new BackgroundQueryHandler(
				getContentResolver(), this);
		// Token 0 is not read by the handler; rows arrive sorted ascending by clsorder, the column
		// the handler counts.
		mBackgroundQueryHandler.startQuery(0, null,
				DownloadProvider.URI_FILE_DOWN, null, null, null,
				"clsorder asc");
	}

	private void showPopuWindow(View view, final int id,
			final String filepath) {
		// Only one popup lives at a time: any earlier one is dismissed before a new one is built.
		if (this.mPopupWindow != null)
			this.mPopupWindow.dismiss();
		View menuView = this.mInflater
				.inflate(R.layout.popu_window_delete, null);
		mPopupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mPopupWindow.setFocusable(true);
		this.mPopupWindow.setOutsideTouchable(true);
		// Setting a background (here fully transparent) is what lets the focusable popup close on
		// outside touches and back.
		ColorDrawable background = new ColorDrawable(0);
		this.mPopupWindow.setBackgroundDrawable(background);

		Button btnDelete = (Button) menuView.findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The row is deleted by _id; the file is removed only when a path was given and
				// exists, yet the success toast shows either way. The list itself is not requeried
				// here.
				String selection = "_id=" + id;
				mContext.getContentResolver().delete(
						DownloadProvider.URI_FILE_DOWN, selection, null);

				if (filepath != null) {
					File file = new File(filepath);
					if (file != null && file.exists()) {
						file.delete();
					}
				}

				RuyiToast.show(mContext, R.string.delApkSuccess);

				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			}
		});

		// Example: a 400-pixel-wide anchor gives (400 - 168) / 2 = 116 as the horizontal offset.
		int xOffset = (view.getWidth() - 168) / 2;
		this.mPopupWindow.showAsDropDown(view, xOffset, 0);
	}

	private void initTitle() {
		mTitleLayoutView = (TopBarView) findViewById(R.id.titleView);
		mTitleLayoutView.setOptionLayoutVisible(true);
		mTitleLayoutView.setTitle(R.string.download_mgr_ui);
		mTitleLayoutView.setTitleSize();
		mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {

			@Override
			public void onCancelClickListener() {
				DownloadMgrUI.this.finish();
			}
		});

		mTitleLayoutView.setOnOptionListener(new TopBarView.OnOptionClickListener() {

			@Override
			public void onOptionClickListener() {
				// The menu holds a single entry and the click handler ignores position, so any
				// item click opens DownloadMgrDeleteUI.
				ArrayList<DialogItemData> aList = new ArrayList<DialogItemData>();
				final CommonMenuDialog mDialog = new CommonMenuDialog(
						DownloadMgrUI.this);
				mDialog.setTitle(R.string.option);
				DialogItemData mData = new DialogItemData(R.string.choicedelete,
				        R.drawable.dialog_warning_selector);
				aList.add(mData);
				mDialog.setArrayList(aList);
				mDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						mDialog.dismiss();
						Intent intent = new Intent(DownloadMgrUI.this,
								DownloadMgrDeleteUI.class);
						DownloadMgrUI.this.startActivity(intent);
					}
				});
				mDialog.setOnCancelClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requerying on resume picks up rows removed in DownloadMgrDeleteUI or changed while this
		// screen was hidden.
		mBackgroundQueryHandler.startQuery(0, null,
				DownloadProvider.URI_FILE_DOWN, null, null, null,
				"clsorder asc");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the adapter's current cursor as the activity goes away.
		mAdapter.changeCursor(null);
	}

	/**
	 * Holds the activity weakly so a pending query does not keep a finished screen alive; a null
	 * referent drops the result.
	 */
	private static class BackgroundQueryHandler extends AsyncQueryHandler {
		private WeakReference<DownloadMgrUI> mRef = null;

		public BackgroundQueryHandler(ContentResolver cr, DownloadMgrUI activity) {
			super(cr);

			mRef = new WeakReference<DownloadMgrUI>(activity);
		}

		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			DownloadMgrUI activity = mRef.get();
			if (activity == null || cursor == null) {
				return;
			}

			// Two or fewer rows count as no download tasks: the empty layout shows, the option is
			// hidden, and the cursor is closed here because the adapter never receives it.
			if (cursor.getCount() <= 2) {
				activity.mLayoutNoDownloadTask.setVisibility(View.VISIBLE);
				activity.mListView.setVisibility(View.GONE);
				activity.mTitleLayoutView.setOptionLayoutVisible(false);
				Log.i(TAG, "getCount==0");
				cursor.close();
			} else {
				activity.mTitleLayoutView.setOptionLayoutVisible(true);
				activity.mLayoutNoDownloadTask.setVisibility(View.GONE);
				activity.mListView.setVisibility(View.VISIBLE);
				Log.i(TAG, "getCount>0");
				// Walks every row once, counting clsorder values equal to the downloading order
				// (1) and the downloaded order (11); e.g. values 1, 1, 11, 12 give 2 and 1.
				if (cursor.moveToFirst()) {
					int downloadTask = 0;
					int downloadOver = 0;
					int idx = cursor
							.getColumnIndex("clsorder");
					do {
						int order = cursor.getInt(idx);
						if (order == DownloadModel.DOWNLOAD_STATE_UI_LABEL_DOWNLOADING_ORDER) {
							downloadTask++;
						}
						if (order == DownloadModel.DOWNLOAD_STATE_UI_LABEL_DOWNLOADED_ORDER) {
							downloadOver++;
						}
					} while (cursor.moveToNext());
					activity.mAdapter.updateTitle(downloadTask, downloadOver);
					// A downloading count different from mDownloadingTaskNum notifies the adapter
					// and sets it on the list again, forcing its rows to be rebuilt.
					if (activity.mDownloadingTaskNum != downloadTask) {
						if (activity.mAdapter != null) {
							activity.mAdapter.notifyDataSetChanged();
							activity.mListView.setAdapter(activity.mAdapter);
						}
					}
				}
				if (activity.mAdapter != null) {
					Log.d(TAG, "**[query]*cursor.getCount()="
							+ cursor.getCount());
					// The adapter takes over this cursor; only when there is no adapter is it
					// closed here.
					activity.mAdapter.changeCursor(cursor);
				} else {
					cursor.close();
				}
			}
		}
	}
}
