/*
 * Binds a list of DownloadModel entries to list rows, each with an icon, a name, a spinner image
 * and one action button whose label, colours and tap behaviour follow the app's download or
 * install state. getView recycles rows through ViewHolder and records which package the row now
 * shows. It then calls handleDownloadState, which either attaches a progress listener to a running
 * WorkingThread from the DownloadController singleton or derives a fixed state from
 * DownloadUtils.getApkState. A tap either stops a running download or goes to answerClickByState,
 * which launches the app, opens the installer, or starts a download (at once on Wi-Fi, after a
 * confirm dialog otherwise). Every listener compares its own package with the row's current
 * packageName, so recycled rows ignore callbacks meant for an app they no longer show.
 */
package com.eldevan.common.downloadmgr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.StorageUtils;
import com.eldevan.common.downloadmgr.DownloadController.WorkingThread;
import com.eldevan.common.downloadmgr.tool.DownloadUtils;
import com.eldevan.common.imageloader.ImageLoader;
import com.eldevan.common.imageloader.ImageLoader.ImageCallback;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.ui.FontManagerImpl;
import com.eldevan.common.ui.HeightManager;
import com.eldevan.common.widget.CommonConfirmDialog;
import com.eldevan.common.widget.CommonConfirmDialog.OnConfirmListener;
import com.eldevan.common.widget.RuyiToast;

import java.io.File;
import java.util.List;

/*
 * 用于显示apk应用列表
 * 包括了应用升级 下载 打开 安装
 */
public class CommonAppListAdapter extends BaseAdapter {
	protected static final String TAG = "DownloadApplistAdapter";
	private Context mContext;
	/**
	 * May be null: getCount then reports zero, but getItem and getView index it directly.
	 */
	private List<DownloadModel> infos; // 用于存放当前页面要显示的应用列表
	private LayoutInflater layoutInflater;
	private FontManagerImpl mFontManager;
	private String mStrOpen;
	private String mStrInstall;
	private String mStrUpdate;
	private String mStrDownload;
	/**
	 * Built once from the HeightManager list-item height and applied to each newly inflated row,
	 * so all rows share one height.
	 */
	private AbsListView.LayoutParams mParams;// 每个列表项的布局参数

	/**
	 * Caches a row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	private static final class ViewHolder {
		LinearLayout appLayout;
		ImageView icon;
		TextView name;
		Button btnState;
		ImageView rotateBar;
		String packageName; // the app this recycled row shows now
	}

	/**
	 * Button labels are read once here, and ImageLoader gets the context before any loadDrawable
	 * call in getView.
	 */
	public CommonAppListAdapter(Context context, List<DownloadModel> list) {
		mContext = context;
		ImageLoader.setAppContext(mContext);
		infos = list;
		mFontManager = FontManagerImpl.getInstance(mContext);
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mStrOpen = mContext.getString(R.string.download_open);
		mStrInstall = mContext.getString(R.string.install);
		mStrUpdate = mContext.getString(R.string.update);
		mStrDownload = mContext.getString(R.string.download);
		mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, HeightManager.getInstance(mContext).getListItemHeight(true));
	}

	@Override
	public int getCount() {
		if (infos != null)
			return infos.size();
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever the list is reordered or replaced.
		return position;
	}

	/*
	 * position:被显示itemView的位置 convertView：显示在界面Item
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;
		// Only a freshly inflated row gets its height and font sizes set; a recycled row keeps
		// those and only has its content rebound below.
		if (v == null) {
			v = layoutInflater.inflate(R.layout.common_applist_item, null);
			holder = new ViewHolder();
			holder.appLayout = (LinearLayout) v.findViewById(R.id.appLayout);
			holder.appLayout.setLayoutParams(mParams);
			holder.icon = ((ImageView) v.findViewById(R.id.app_icon));
			holder.name = ((TextView) v.findViewById(R.id.app_name));
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManager.getGeneralSize());
			holder.rotateBar = (ImageView) v.findViewById(R.id.imgV_rotateBar);
			holder.btnState = (Button) v
					.findViewById(R.id.app_download_state);
			holder.btnState.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManager.getButtonGeneralSize());
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final DownloadModel oneModel = infos.get(position);
		// Set before any listener is attached, so a callback still wired to the app this recycled
		// row showed before finds a mismatch and returns.
		holder.packageName = oneModel.packageName;
		Log.i("marketApkAdapter", oneModel.id + " name=" + oneModel.name
				+ " pn=" + oneModel.packageName + " size=" + oneModel.filesize
				+ " state=" + oneModel.down_state);
		holder.name.setTextColor(Color.BLACK);
		holder.name.setText(oneModel.name);
		// A non-null return is used at once; otherwise the placeholder icon is shown, and the
		// callback replaces it if it later receives a non-null drawable.
		Drawable cachedImageDrawable = ImageLoader.loadDrawable(
				oneModel.icon, holder.icon, new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							ImageView imageView, String imageUrl) {
						if (imageDrawable != null) {
							imageView.setImageDrawable(imageDrawable);
						}
					}
				});
		if (cachedImageDrawable != null) {
			holder.icon.setImageDrawable(cachedImageDrawable);
		} else {
			holder.icon.setImageResource(R.drawable.icon_apk_72);
		}
		// Reset to blue on every bind because a recycled row may still carry green styling;
		// handleDownloadState turns it green again where the state calls for it.
		holder.btnState.setBackgroundResource(R.drawable.list_btn_blue);
		holder.btnState.setTextColor(mContext.getResources().getColor(R.color.color_blue));

		final ViewHolder clickHolder = holder;
		holder.btnState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadController dmCtrl = DownloadController
						.getInstance(mContext);
				// The state is read again at tap time rather than at bind time, because a download
				// may have started or finished since the row was drawn.
				WorkingThread wthread = dmCtrl.isDownloading(oneModel.packageName);
				if (wthread != null) {
					// Stopping only hides the spinner here; the button text is set later by the
					// thread's final PAUSE callback, which reaches the else branch in
					// handleDownloadState.
					wthread.stopThread();
					showAnimation(clickHolder.rotateBar,false);
				} else {
					int apkState = DownloadUtils.getApkState(mContext, oneModel.packageName, 
							oneModel.name, oneModel.filesize);
					answerClickByState(mContext, oneModel, apkState, clickHolder);
				}
			}
		});
		
		handleDownloadState(oneModel, holder);
		
		return v;
	}
	
	/**
	 * Chooses between live progress from a running thread and a fixed state from getApkState, and
	 * then styles the button to match.
	 */
	private void handleDownloadState(final DownloadModel oneModel, final ViewHolder holder) {

		DownloadController dmCtrl = DownloadController
				.getInstance(mContext);
		WorkingThread downloadingThread = dmCtrl.isDownloading(oneModel.packageName);
		if (downloadingThread != null) {
			Log.i(TAG, "************downloadingThread!=null");
			showAnimation(holder.rotateBar,true);
			// Replaces any listener the thread already had, so only the most recently bound row
			// receives updates. setProgressListener also clears silent mode, so toasts will show
			// for this download.
			downloadingThread.setProgressListener(new MyProgressListener() {
				@Override
				public void onProgressChange(int state, int pro) {
					if (!oneModel.packageName.equals(holder.packageName)) {
						return;
					}
					if (state == DownloadModel.DOWNLOAD_STATE_COMPLETE_INSTALL) {
						holder.btnState.setText(mStrInstall);
						holder.btnState.setBackgroundResource(R.drawable.list_btn_green);
						holder.btnState.setTextColor(mContext.getResources().getColor(R.color.color_green));
						showAnimation(holder.rotateBar,false);
					} else if (state == DownloadModel.DOWNLOAD_STATE_STARTING) {
						// For example, pro 42 shows "42%".
						holder.btnState.setText(pro + "%");
					} else {
						// Reached by PAUSE and any other state the thread reports, including the
						// early exit for a missing network or storage.
						holder.btnState.setText(mStrDownload);
						showAnimation(holder.rotateBar,false);
					}
				}
			});
		} else {
			Log.i(TAG, "---downloadingThread===null");
			showAnimation(holder.rotateBar,false);
			int apkState = DownloadUtils.getApkState(mContext, oneModel.packageName, 
					oneModel.name, oneModel.filesize);
			if (apkState == DownloadModel.DOWNLOAD_STATE_COMPLETE_OPEN) {
				holder.btnState.setText(mStrOpen);
				holder.btnState.setBackgroundResource(R.drawable.list_btn_green);
				holder.btnState.setTextColor(mContext.getResources().getColor(R.color.color_green));
			} else if (apkState == DownloadModel.DOWNLOAD_STATE_COMPLETE_INSTALL) {
				holder.btnState.setText(mStrInstall);
				holder.btnState.setBackgroundResource(R.drawable.list_btn_green);
				holder.btnState.setTextColor(mContext.getResources().getColor(R.color.color_green));
			} else if (apkState == DownloadModel.DOWNLOAD_STATE_COMPLETE_UPDATE) {
				holder.btnState.setText(mStrUpdate);
				holder.btnState.setBackgroundResource(R.drawable.list_btn_green);
				holder.btnState.setTextColor(mContext.getResources().getColor(R.color.color_green));
			} else {
				holder.btnState.setText(mStrDownload);
			}
		} 
		// Reapplied after the background is set, because setBackgroundResource can replace the
		// view's padding with the drawable's own padding; the values are in pixels.
		holder.btnState.setPadding(5, 3, 5, 3);
		
	}
	
	/**
	 * Acts on the state computed at tap time: OPEN launches the app, INSTALL or UPDATE opens the
	 * saved archive, and PAUSE starts a download. Any other state does nothing.
	 */
	private void answerClickByState(final Context context,
			final DownloadModel oneModel, int apkState, final ViewHolder holder) {
				
		if (apkState == DownloadModel.DOWNLOAD_STATE_COMPLETE_OPEN) {
			Intent launchIntent = context.getPackageManager()
					.getLaunchIntentForPackage(oneModel.packageName);
			// getLaunchIntentForPackage returns null for a package with no launcher activity; the
			// tap then does nothing.
			if (launchIntent != null) {
				context.startActivity(launchIntent);
			}
		} else if (apkState == DownloadModel.DOWNLOAD_STATE_COMPLETE_INSTALL
				|| apkState == DownloadModel.DOWNLOAD_STATE_COMPLETE_UPDATE) {
			// The archive is expected at the path that generateSavePath derives from the app name,
			// the same default that WorkingThread uses.
			File file = new File(StorageUtils.generateSavePath(
					context, oneModel.name));
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} else if (apkState == DownloadModel.DOWNLOAD_STATE_PAUSE) {

			// Storage is checked before network, so with both missing only the storage toast
			// appears.
			if (!StorageUtils.hasSdcard(context)) {
				RuyiToast.show(context, R.string.no_sdcard_app);
			} else if (!HttpUtilities.isNetworkConnected(context)) {
				RuyiToast.show(context, R.string.no_network);
			} else {
				// On Wi-Fi the download starts at once. On any other connection the user must
				// confirm first.
				if (HttpUtilities.isNetworkWifi(context)) {
					holder.btnState.setText(R.string.prepare);
					startDownloadThread(context, oneModel, holder);
				} else {
					confirmDialog(context, oneModel, holder);
				}
			}
		}
	}

	/**
	 * The download starts only from onConfirm; dismissing the dialog leaves the row unchanged.
	 */
	private void confirmDialog(final Context context,
			final DownloadModel oneModel, final ViewHolder holder) {
		CommonConfirmDialog dialog = new CommonConfirmDialog(context);
		dialog.setTitleTip(R.string.appDownload);
		dialog.setContent(R.string.download_sim_message);
		dialog.setBtnStr(R.string.confirmDownload);
		dialog.setOnConfirmListener(new OnConfirmListener() {
			@Override
			public void onConfirm() {
				startDownloadThread(context, oneModel, holder);
			}
		});
		dialog.display();
	}

	/**
	 * addDownloadThread either rewires an existing thread or creates and registers a new one
	 * before it returns.
	 */
	private void startDownloadThread(final Context context,
			final DownloadModel oneModel, final ViewHolder holder) {
		DownloadController dmCtrl = DownloadController
				.getInstance(context);
		dmCtrl.addDownloadThread(oneModel,
				new MyProgressListener() {
					@Override
					public void onProgressChange(int state, int pro) {
						// This listener changes only the text. The rebind triggered by
						// notifyDataSetChanged then replaces it with the fuller listener from
						// handleDownloadState.
						if (!oneModel.packageName.equals(holder.packageName)) {
							return;
						}
						if (state == DownloadModel.DOWNLOAD_STATE_COMPLETE_INSTALL) {
							holder.btnState.setText(mStrInstall);
						} else if (state == DownloadModel.DOWNLOAD_STATE_STARTING) {
							holder.btnState.setText(pro + "%");
						} else {
							holder.btnState.setText(mStrDownload);
						}
					}
				});
		// Rebinding makes handleDownloadState find the new thread in the registry, show the
		// spinner and attach its listener.
		notifyDataSetChanged();
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the rows to refresh.
	 */
	public void upData(List<DownloadModel> mList) {
		infos = mList;
	}

	/**
	 * GONE removes the spinner from layout entirely rather than leaving an empty gap.
	 */
	private void showAnimation(ImageView imgProgress, boolean show) {
		Log.i("ProgressLoader","ProgressLoader-show().."+":"+show);
		if (show) {
			imgProgress.setVisibility(View.VISIBLE);
			imgProgress.postInvalidate();
		} else {
			imgProgress.setVisibility(View.GONE);
			imgProgress.postInvalidate();
		}
	}

}
