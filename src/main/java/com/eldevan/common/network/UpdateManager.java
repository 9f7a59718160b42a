/*
 * Checks a server for a newer build of an app and, on request, downloads and installs it.
 * checkUpdate fetches and parses the server's JSON on a worker thread, compares the version code
 * with the installed or overridden one, and reports through a main-looper Handler to
 * OnCheckFinishListener. beginDownload shows a bottom-aligned progress dialog and starts
 * DownloadApkThread, which streams the APK into a folder on the SD card path, posts progress,
 * finish or stop messages, and then launches the package installer. apkInfo, progress,
 * cancelUpdate, mSavePath and mSaveFileName are shared between the worker threads, the Handler and
 * the dialog buttons, so checkUpdate (or the setters) must complete before beginDownload.
 */
package com.eldevan.common.network;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.eldevan.common.constants.URLConfig;
import com.eldevan.common.downloadmgr.ApkUpdateInfo;
import com.eldevan.common.StorageUtils;
import com.eldevan.common.downloadmgr.tool.HttpHead;
import com.eldevan.common.utils.JsonUtil;
import com.eldevan.common.widget.ViewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * @description 应用自动升级管理类
 * @file UpdateManager.java
 */
public class UpdateManager {

	/**
	 * Has a leading and trailing slash, so getDownloadFilePath's result can be joined directly
	 * with a file name as mSavePath + mSaveFileName.
	 */
	public static String LOCALFILE_RUYIUI = "/ruyiui/";

	public static String EXTRA_DOWNLOAD_PATH = "extra_path";
	public static String EXTRA_DOWNLOAD_URL = "extra_url";
	/**
	 * Filled by checkUpdate from the server, or created empty by setApkName/setPackageName; the
	 * download thread reads url and displayName from it unless the setters below override them.
	 */
	private ApkUpdateInfo apkInfo;
	/** 下载保存路径 */
	private String mSavePath;
	/** application context */
	private Context mContext;
	/** 记录进度条数量 */
	private int progress = 0;
	/** 是否取消更新 */
	private volatile boolean cancelUpdate = false;
	private ProgressBar mProgressBar;
	private TextView progressText;
	private Dialog mDownloadDialog;
	private Button btn_stop_download, btn_hide_install, btn_hide_install_back;

	private static final String TAG = "UpdateManager";
	/**
	 * Values 10–12 report check results and 100–102 report download events; all are the `what`
	 * codes handled by mHandler.
	 */
	private static final int FLAG_NETWORK_FAILURE = 10;// 服务器请求失败
	private static final int FLAG_NEED_UPDATE = 11;// 需要升级
	private static final int FLAG_NO_NEED_UPDATE = 12;// 不需要升级
	private static final int FLAG_DOWNLOADING = 100;// 正在下载
	private static final int FLAG_DOWNLOAD_FINISH = 101;// 下载完成
	private static final int FLAG_DOWNLOAD_STOP = 102;// 停止下载
	/**
	 * 检测升级完成的监听器
	 */
	private OnCheckFinishListener onCheckFinishListener;
	private OnDownloadLister onDownloadLister;
	/**
	 * Bound to the main looper, so listener callbacks and dialog updates run on the UI thread even
	 * though both worker threads post to it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_NETWORK_FAILURE:
				if (onCheckFinishListener != null)
					onCheckFinishListener.onNetworkFailure();
				break;
			case FLAG_NEED_UPDATE:
				Log.e(TAG, "***FLAG_NEED_UPDATE");
				if (onCheckFinishListener != null)
					onCheckFinishListener.needUpdate();
				break;
			case FLAG_NO_NEED_UPDATE:
				if (onCheckFinishListener != null)
					onCheckFinishListener.notNeedUpdate();
				break;
			case FLAG_DOWNLOADING:
				// The percentage comes from the shared field at handling time, not from the
				// message, so several queued messages may all show the latest value.
				mProgressBar.setProgress(progress);
				progressText.setText(progress + "%");
				break;
			case FLAG_DOWNLOAD_FINISH:// 下载完成
				Log.i(TAG, "******download_finish--下载完成*******");
				mDownloadDialog.dismiss();
				if (onDownloadLister != null)
					onDownloadLister.onDownloadFinish();
				break;
			case FLAG_DOWNLOAD_STOP:
				mDownloadDialog.dismiss();
				if (onDownloadLister != null)
					onDownloadLister.onDownloadStop();
				break;
			}
		};
	};

	/**
	 * @param context
	 */
	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public ApkUpdateInfo getDownloadApkInfo() {
		return apkInfo;
	}

	private String apkDownloadUrl;
	private String mSaveFileName;
	/**
	 * These flags record that a setter was called, so the download thread keeps the caller's URL
	 * or file name instead of the server's.
	 */
	private boolean useOuterUrl = false;
	private boolean useOuterFileName = false;

	/**
	 * 使用制定的url进行下载
	 * 
	 * @param url
	 */
	public void setDownloadUrl(String url) {
		useOuterUrl = true;
		apkDownloadUrl = url;
	}

	/**
	 * 储存的文件名
	 * 
	 * @param saveFileName
	 */
	public void setSaveFileName(String saveFileName) {
		this.useOuterFileName = true;
		this.mSaveFileName = saveFileName;
	}

	/**
	 * Set by the check thread when the server version is not newer; it turns beginDownload into a
	 * no-op.
	 */
	private boolean isLastVersion = false;

	/**
	 * A null or empty package name falls back to this app's own package. For example, with an
	 * installed versionCode of 5, a server version of 5 reports no update and a server version of
	 * 6 reports that an update is needed.
	 */
	public void checkUpdate(final String packageName) {
		final String selectedPkgName;
		if (packageName == null || packageName.length() == 0) {
			selectedPkgName = mContext.getPackageName();
		} else {
			selectedPkgName = packageName;
		}
		// Resolved on the calling thread before the worker starts; the -1 sentinel means
		// setVersionCode was never called.
		int curVersionCode = mVersionCode == -1 ? getVersionCode(mContext)
				: mVersionCode;

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Replaces any apkInfo built by setApkName/setPackageName; null means the request
				// failed or its JSON could not be parsed.
				apkInfo = getDownloadModel(selectedPkgName);
				if (apkInfo == null) {
					mHandler.sendEmptyMessage(FLAG_NETWORK_FAILURE);
				} else if (apkInfo.versionCode <= curVersionCode) {
					mHandler.sendEmptyMessage(FLAG_NO_NEED_UPDATE);
					isLastVersion = true;
				} else {
					mHandler.sendEmptyMessage(FLAG_NEED_UPDATE);
				}
			}
		}).start();
	}

	private int mVersionCode = -1;

	public void setVersionCode(Context context, int versionCode) {
		this.mVersionCode = versionCode;
	}

	private int getVersionCode(Context context) {
		// Stays 0 if the package lookup fails, so any positive server version then counts as
		// newer.
		int versionCode = 0;

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * 主动开始下载 应确保在调用该方法之前，检查升级流程已完成
	 */
	public void beginDownload() {
		if (isLastVersion) {
			return;
		}
		// Reset because the worker only posts progress when the new percentage exceeds this field;
		// a value left over from an earlier run would suppress updates.
		progress = 0;
		cancelUpdate = false;
		// 构建软件下载对话框
		mDownloadDialog = new Dialog(mContext, R.style.MyDialog);
		View myView = LayoutInflater.from(mContext).inflate(
				R.layout.common_download_dialog, null);
		mDownloadDialog.setContentView(myView);
		mDownloadDialog.setCanceledOnTouchOutside(false);
		// Cancelling (for example with the back key) only reports onHide; cancelUpdate is
		// untouched, so the download keeps running.
		mDownloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (onDownloadLister != null) {
					onDownloadLister.onHide();
				}
			}
		});
		// 给下载对话框增加进度条
		mProgressBar = (ProgressBar) myView.findViewById(R.id.progressBar);
		mProgressBar.setProgress(0);
		progressText = (TextView) myView.findViewById(R.id.textView_progress);
		progressText.setText("0%");
		btn_stop_download = (Button) myView
				.findViewById(R.id.btn_stop_download);
		btn_hide_install_back = (Button) myView
				.findViewById(R.id.btn_hide_install_back);
		btn_hide_install = (Button) myView.findViewById(R.id.btn_hide_install);
		// Both hide buttons are given the same LayoutParams object, with the height taken from
		// ViewManager.
		ViewManager.sMenuOptionActionH = ViewManager
				.getMenuOptionActionHeight(mContext);
		FrameLayout.LayoutParams linearLp = (FrameLayout.LayoutParams) btn_hide_install
				.getLayoutParams();
		linearLp.height = ViewManager.sMenuOptionActionH;// 设置view高度
		btn_hide_install.setLayoutParams(linearLp);
		btn_hide_install_back.setLayoutParams(linearLp);
		setListener();

		// 下载文件
		try {
			mDownloadDialog.show();
			setDialogPosition(mDownloadDialog);
			downloadApk();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		btn_stop_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The worker checks this after each chunk and stops there. Because it is true, the
				// finally block skips its own STOP, so the listener sees one stop, which comes
				// from the message posted here.
				cancelUpdate = true;
				mHandler.sendEmptyMessage(FLAG_DOWNLOAD_STOP);
				mDownloadDialog.dismiss();
				try {
					if (mSavePath != null) {
						File file = new File(mSavePath + mSaveFileName);
						if (file.exists()) {
							file.delete();
						}
					}
				} catch (Exception e) {
				}
			}
		});
		// Only hides the dialog; the thread keeps downloading and still starts the installer when
		// it finishes.
		btn_hide_install.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDownloadLister != null) {
					onDownloadLister.onHide();
				}
				mDownloadDialog.dismiss();
			}
		});
	}

	/**
	 * Creates apkInfo lazily so these values can be set before a check; a later checkUpdate
	 * replaces the object.
	 */
	public void setApkName(String apkName) {
		if (apkInfo == null) {
			apkInfo = new ApkUpdateInfo();
		}
		apkInfo.apkName = apkName;
	}

	public void setPackageName(String packageName) {
		if (apkInfo == null) {
			apkInfo = new ApkUpdateInfo();
		}
		apkInfo.packageName = packageName;
	}

	/**
	 * 下载apk
	 */
	private void downloadApk() {
		new DownloadApkThread().start();
	}

	/**
	 * 安装apk
	 */
	private void installApk() {
		File apkfile = new File(mSavePath + mSaveFileName);
		if (!apkfile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
	}

	/**
	 * 下载文件线程
	 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			// Without an SD card, or on a non-200 response, nothing is written and the finally
			// block posts STOP, because finished is still false.
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			boolean finished = false;
			try {
				// 判断SD卡是否存在，并且是否具有读写权限
				if (StorageUtils.hasSdcard(mContext)) {
					mSavePath = getDownloadFilePath(mContext);
					// 未指定下载地址时使用服务器返回的地址
					if (!useOuterUrl) {
						apkDownloadUrl = apkInfo.url;
					}
					int index = apkDownloadUrl.lastIndexOf("/");
					String prefix = apkDownloadUrl.substring(0, index + 1);// 前缀可能不是UTF-8，可能是ISO8859
					String chineseName = apkDownloadUrl.substring(index + 1);// utf-8
					// URLEncoder编码后,再用URLDecoder就能得到正确结果。所以可用URLEncoder.encode将固定内容”编码”；
					String downloadUrl = prefix
							+ URLEncoder.encode(chineseName, "UTF-8");
					Log.i(TAG, "url=" + apkDownloadUrl + " utf-8:"
							+ downloadUrl);

					URL url = new URL(downloadUrl);
					// 创建连接
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					conn.connect();
					// 获取文件大小
					int length = conn.getContentLength();
					// 创建输入流
					if (conn.getResponseCode() == 200) {
						is = conn.getInputStream();
						File file = new File(mSavePath);
						// 判断文件目录是否存在
						if (!file.exists()) {
							// mkdir creates only the last directory level of mSavePath.
							file.mkdir();
						}// 不用自定义文件名储存
						if (!useOuterFileName) {
							mSaveFileName = apkInfo.displayName;
						}// 自定义文件名储存时，没有后缀，需要自行添加
						// A name such as "Foo", from either source, becomes "Foo.apk".
						if (!mSaveFileName.endsWith(".apk")) {
							mSaveFileName += ".apk";
						}
						File apkFile = new File(mSavePath + mSaveFileName);
						// Comparing canonical paths rejects names like "../x.apk" that resolve
						// outside the save folder; the IOException is caught below and the finally
						// block then posts STOP.
						if (!isInsideFolder(file, apkFile)) {
							is.close();
							throw new IOException("Invalid file name: "
									+ mSaveFileName);
						}
						Log.i(TAG, "apkFile=" + apkFile.getPath());
						fos = new FileOutputStream(apkFile);
						int count = 0;
						Log.i(TAG, "****开始下载****length=" + length);
						// 缓存
						byte buf[] = new byte[1024];
						// 写入到文件中
						do {
							int numread = is.read(buf, 0, buf.length);
							count += numread;
							// 计算进度条位置
							int newprogress = (int) (((float) count / length) * 100);
							if (newprogress > progress) {
								progress = newprogress;
								// 更新进度
								mHandler.sendEmptyMessage(FLAG_DOWNLOADING);
							}
							// read returns -1 at end of stream; this check comes before the write,
							// so -1 is never passed to write.
							if (numread < 0) {
								// 下载完了
								// 下载完毕后，发送消息给Handler
								mHandler.sendEmptyMessage(FLAG_DOWNLOAD_FINISH);
								// Marks success so that the finally block does not post STOP after
								// FINISH.
								finished = true;
								// 安装文件
								installApk();
								break;
							}
							fos.write(buf, 0, numread);
						} while (!cancelUpdate);
						fos.close();
						is.close();
					}
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// 下载失败时关闭对话框并通知停止
				if (!finished && !cancelUpdate) {
					mHandler.sendEmptyMessage(FLAG_DOWNLOAD_STOP);
				}
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}

	private static boolean isInsideFolder(File folder, File file)
			throws IOException {
		// The trailing separator prevents a sibling such as "/a/ruyiuiX/f.apk" from matching base
		// "/a/ruyiui" by prefix.
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base += File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * 设置 dialog 的位置实现底部显示
	 * 
	 * @param dialog
	 */
	private void setDialogPosition(final Dialog dialog) {
		// Sizes the dialog window to the full screen width and anchors it to the bottom edge.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = dm.widthPixels;
		lp.gravity = Gravity.BOTTOM;// 底部显示
		dialog.getWindow().setAttributes(lp);
	}

	public void setCheckFinishListener(
			OnCheckFinishListener onCheckFinishListener) {
		this.onCheckFinishListener = onCheckFinishListener;
	}

	public void setDownloadLister(OnDownloadLister onDownloadLister) {
		this.onDownloadLister = onDownloadLister;
	}

	public String getDownloadFilePath(Context context) {
		return StorageUtils.getSDcardPath(context) + LOCALFILE_RUYIUI;
	}

	/**
	 * 获取APP的下载地址(文件)
	 * 
	 * @param pn
	 * @return
	 */
	public ApkUpdateInfo getDownloadModel(String pn) {
		// Performs a blocking HTTP request, so it must run off the main thread, as it does from
		// checkUpdate's worker. It reads the "body" object and prepends the URLConfig base
		// addresses to the relative icon and url values. A missing key or a non-integer size or
		// version throws; the exception is caught and null is returned, which checkUpdate reports
		// as a network failure.
		HttpHead httpRequest = new HttpHead();
		String url = URLConfig.getAppDownloadUrl(pn);
		String result = httpRequest.getResultByUrl(mContext, url);
		ApkUpdateInfo apkUpdateInfo = null;
		if (result == null || result.length() == 0)
			return null;
		try {
			JSONObject jObject = new JSONObject(result);
			String jsonStr = jObject.getJSONObject("body").toString();
			Map<String, Object> oneMap = JsonUtil.getMap(jsonStr);
			apkUpdateInfo = new ApkUpdateInfo();
			apkUpdateInfo.displayName = oneMap.get("name").toString();
			apkUpdateInfo.packageName = oneMap.get("packageName").toString();
			apkUpdateInfo.size = Integer.parseInt(oneMap.get("size")
					.toString());
			apkUpdateInfo.iconUrl = URLConfig.getIconDownloadUrl()
					+ oneMap.get("icon").toString();
			apkUpdateInfo.url = URLConfig.getAppDownloadUrl()
					+ oneMap.get("url").toString();
			apkUpdateInfo.versionCode = Integer.parseInt(oneMap.get("version")
					.toString());

			Log.e(TAG, "apkUpdateInfo.url=" + apkUpdateInfo.url);
		} catch (Exception e) {
			Log.e(TAG, "recommdn app list.e=" + e.toString());
			return null;
		}
		return apkUpdateInfo;
	}

	/**
	 * 检查升级
	 * 
	 */
	public interface OnCheckFinishListener {
		/** 需要升级 **/
		public void needUpdate();

		/** 不需要升级 **/
		public void notNeedUpdate();

		/** 网络请求失败 **/
		public void onNetworkFailure();
	}

	/** 下载回调 */
	public interface OnDownloadLister {
		/** 下载完成 */
		public void onDownloadFinish();

		/** 停止下载 */
		public void onDownloadStop();

		/** 隐藏下载框 */
		public void onHide();
	}

}
