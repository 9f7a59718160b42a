/*
 * Takes an app package through a confirm step, a network check, an update check and a progress
 * dialog. show() asks DownloadController whether the package is already downloading: if so, it
 * opens the progress dialog and reattaches a listener; otherwise it shows a confirm dialog that
 * checks the network and runs an UpdateManager check. When that check reports an update, a
 * progress dialog opens and a DownloadModel built from the update info is queued with the
 * controller. Progress events update the current bar and percentage and close the dialog at the
 * install step.
 */
package com.eldevan.common.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.downloadmgr.ApkUpdateInfo;
import com.eldevan.common.downloadmgr.DownloadController;
import com.eldevan.common.downloadmgr.DownloadModel;
import com.eldevan.common.downloadmgr.MyProgressListener;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.network.UpdateManager;

public class CommonDownloadDialog {

	private static String TAG = "AppDownloadDlg";
	private String mPackageName;
	private String mTitle;
	private String mContent;
	private String mBtnStr;
	private TextView mCurrentProgress;
	private ProgressBar mProgressBar;
	/**
	 * Replaced on each initProgressDialog call, so the listeners always act on the latest
	 * instance.
	 */
	private AlertDialog mDownloadDialog = null;
	private CommonConfirmDialog mConfirmDownloadDlg;
	private OnCancelDownloadListener mCancelListener;
	private DownloadController mDownCtrl;
	private OnConfirmDownloadListener mConfirmListener = null;
	private Context mContext;
	private Button btn_hide_install;
	private Button btn_stop_download;
	private UpdateManager mUpdateManager;
	private Button btn_hide_install_back;

	public interface OnCancelDownloadListener {
		public void onCancel();
	}

	public interface OnConfirmDownloadListener {
		public void onConfirm();
	}

	public CommonDownloadDialog(Context context, String packageName) {
		mContext = context;
		mPackageName = packageName;
	}

	/**
	 * A non-null working thread means the package is already downloading, so the progress dialog
	 * shows 0% until the next progress event arrives.
	 */
	private void init() {
		mDownCtrl = DownloadController.getInstance(mContext);
		DownloadController.WorkingThread workThread = mDownCtrl
				.isDownloading(mPackageName);
		if (workThread != null) {
			initProgressDialog();
			// Replaces the thread's listener so its events reach this instance's new views.
			workThread.setProgressListener(new MyProgressListener() {
				@Override
				public void onProgressChange(int eventid, int currentPercent) {
					// Install complete closes the dialog, STARTING events carry the percent to
					// show, and any other event id is ignored.
					if (eventid == DownloadModel.DOWNLOAD_STATE_COMPLETE_INSTALL) {
						if (mDownloadDialog != null) {
							mDownloadDialog.dismiss();
						}
					} else if (eventid == DownloadModel.DOWNLOAD_STATE_STARTING) {
						mCurrentProgress.setText(currentPercent + "%");
						mProgressBar.setProgress(currentPercent);
					}
				}
			});
		} else {
			initConfirmDialog();
		}
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setTipStr(String tipStr) {
		this.mContent = tipStr;
	}

	public void setBtnStr(String btnStr) {
		this.mBtnStr = btnStr;
	}

	/**
	 * Pauses the package's download rather than removing it, then tells the user and closes the
	 * dialog.
	 */
	private View.OnClickListener mStopDownloadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mDownCtrl!=null) {
				mDownCtrl.pauseDownloadThread(mPackageName);
				RuyiToast.show(mContext, R.string.downloadHasStopped);
				mDownloadDialog.dismiss();
			}
		}
	};

	/**
	 * Detaches the progress listener so the download keeps running without touching the closed
	 * dialog's views; the back-key cancel of the progress dialog also runs this.
	 */
	private View.OnClickListener mHideListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mDownCtrl!=null) {
				DownloadController.WorkingThread workThread = mDownCtrl
						.isDownloading(mPackageName);
				if (workThread != null) {
					try {
						workThread.setProgressListener(null);
					} catch (NullPointerException e) {
						
					}
				}
				mDownloadDialog.dismiss();
			}
		}
	};

	/**
	 * Needs mUpdateManager to hold the result of a finished check; with no apk info, the progress
	 * dialog opened just before is closed and nothing is queued.
	 */
	private void initDownloadController() {
		final DownloadModel oneModel = new DownloadModel();
		ApkUpdateInfo apk = mUpdateManager.getDownloadApkInfo();
		if (apk == null) {
			if (mDownloadDialog != null) {
				mDownloadDialog.dismiss();
			}
		} else {
			oneModel.packageName = mPackageName;
			oneModel.name = apk.displayName;
			oneModel.filesize = apk.size;
			oneModel.icon = apk.iconUrl;
			oneModel.url = apk.url;
			// Same event handling as in init, bound to the progress views created just before this
			// call.
			mDownCtrl.addDownloadThread(oneModel, new MyProgressListener() {

				@Override
				public void onProgressChange(int eventid, int currentPercent) {
					if (eventid == DownloadModel.DOWNLOAD_STATE_COMPLETE_INSTALL) {
						if (mDownloadDialog != null) {
							mDownloadDialog.dismiss();
						}
					} else if (eventid == DownloadModel.DOWNLOAD_STATE_STARTING) {
						mCurrentProgress.setText(currentPercent + "%");
						mProgressBar.setProgress(currentPercent);
					}
				}

			});
		}
	}

	private void initUpdateManager() {
		mUpdateManager = new UpdateManager(mContext);
		mUpdateManager.setCheckFinishListener(new UpdateManager.OnCheckFinishListener() {

			@Override
			public void onNetworkFailure() {
				RuyiToast.show(mContext, R.string.networkFailure);
			}

			@Override
			public void notNeedUpdate() {

			}

			// Acts only while the context is an Activity that is not finishing, so no dialog is
			// opened for a closing screen.
			@Override
			public void needUpdate() {
				if (mContext instanceof Activity
						&& !((Activity) mContext).isFinishing()) {
					initProgressDialog();
					initDownloadController();
				}
			}
		});
	}

	private void initConfirmDialog() {
		mConfirmDownloadDlg = new CommonConfirmDialog(mContext);
		mConfirmDownloadDlg.setTitleTip(R.string.appDownload);
		mConfirmDownloadDlg.setContent(mContent);
		mConfirmDownloadDlg.setBtnStr(R.string.confirmDownload);
		mConfirmDownloadDlg
				.setOnConfirmListener(new CommonConfirmDialog.OnConfirmListener() {
					@Override
					public void onConfirm() {
						// Wi-Fi starts the update check at once, mobile data asks for a second
						// confirmation first, and with neither only a toast is shown.
						if (HttpUtilities.isNetworkWifi(mContext)) {
							Log.d(TAG, "init update mgr->");
							initUpdateManager();
							mUpdateManager.setVersionCode(mContext, 0);
							mUpdateManager.checkUpdate(mPackageName);
						} else if (HttpUtilities.isNetworkGprs(mContext)) {
							Log.d(TAG, "gprs->");
							initGprsConfirmDialog(mContext);
						} else {
							Log.d(TAG, "no_network");
							RuyiToast.show(mContext, R.string.no_network);
						}
						// Runs in every branch, including when there is no network.
						if (mConfirmListener != null) {
							mConfirmListener.onConfirm();
						}
					}
				});
		mConfirmDownloadDlg
				.setOnCancelListener(new CommonConfirmDialog.OnCancelListener() {
					@Override
					public void onCancel() {
						if (mCancelListener != null) {
							mCancelListener.onCancel();
						}
					}
				});
		mConfirmDownloadDlg.display();
	}

	public void show() {
		init();
	}

	/**
	 * Shown on mobile data; confirming starts the same update check as the Wi-Fi path, without
	 * another call to mConfirmListener.
	 */
	private void initGprsConfirmDialog(Context context) {
		CommonConfirmDialog dialog = new CommonConfirmDialog(mContext);
		dialog.setTitleTip(R.string.appDownload);
		dialog.setContent(R.string.download_sim_message);
		dialog.setBtnStr(R.string.confirmDownload);
		dialog.setOnConfirmListener(new CommonConfirmDialog.OnConfirmListener() {
			@Override
			public void onConfirm() {

				initUpdateManager();
				mUpdateManager.setVersionCode(mContext, 0);
				mUpdateManager.checkUpdate(mPackageName);
			}
		});
		dialog.display();
	}

	public void initProgressDialog() {
		// Closes a dialog still showing from an earlier call before the field is replaced.
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
		}
		mDownloadDialog = new AlertDialog.Builder(mContext).create();

		View myView = LayoutInflater.from(mContext).inflate(
				R.layout.common_download_dialog, null);
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace a view set earlier.
		mDownloadDialog.show();
		mDownloadDialog.setContentView(myView);
		// Touches outside do not cancel, but the back key still does, and that cancel is routed to
		// the hide listener.
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mHideListener.onClick(null);
					}
				});
		mProgressBar = (ProgressBar) myView.findViewById(R.id.progressBar);
		mProgressBar.setProgress(0);
		mCurrentProgress = (TextView) myView
				.findViewById(R.id.textView_progress);
		mCurrentProgress.setText("0%");
		btn_stop_download = (Button) myView
				.findViewById(R.id.btn_stop_download);
		btn_hide_install_back = (Button) myView
				.findViewById(R.id.btn_hide_install_back);
		btn_hide_install = (Button) myView.findViewById(R.id.btn_hide_install);

		ViewManager.sMenuOptionActionH = ViewManager
				.getMenuOptionActionHeight(mContext);
		// The cast requires btn_hide_install's parent to be a FrameLayout.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btn_hide_install
				.getLayoutParams();
		lp.height = ViewManager.sMenuOptionActionH;
		btn_hide_install.setLayoutParams(lp);

		// The backing button shares the visible button's layout params
		btn_hide_install_back.setLayoutParams(lp);
		btn_stop_download.setOnClickListener(mStopDownloadListener);
		btn_hide_install.setOnClickListener(mHideListener);

		// 设置对话框的窗口
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams windowLp = mDownloadDialog.getWindow().getAttributes();
		// Full screen width and bottom anchoring, matching CommonConfirmDialog.
		windowLp.width = dm.widthPixels;
		windowLp.gravity = Gravity.BOTTOM;
		mDownloadDialog.getWindow().setAttributes(windowLp);
	}

	public void setOnCancelDownloadListener(OnCancelDownloadListener listener) {
		mCancelListener = listener;
	}

	public void setOnConfirmDownloadListener(OnConfirmDownloadListener listener) {
		mConfirmListener = listener;
	}
}
