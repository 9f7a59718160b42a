/*
 * Process-wide singleton that runs at most one WorkingThread per package name, each streaming an
 * HTTP download into a file that it can resume. The static mThreadList, locked on itself, is the
 * registry that isDownloading searches. addDownloadThread either gives a running thread a new
 * listener, or records the task through DBHelper when one exists and starts a new thread. Each
 * thread writes the response to disk while updating a shared notification and the database, and it
 * posts messages to a main-looper Handler that shows toasts and calls the listener unless the
 * download is silent. On a complete, valid archive the system installer is opened. stopThread
 * aborts the request and raises a flag that the read loop checks.
 */
package com.eldevan.common.downloadmgr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.eldevan.common.R;
import com.eldevan.common.StorageUtils;
import com.eldevan.common.downloadmgr.db.DBHelper;
import com.eldevan.common.downloadmgr.tool.DownloadUtils;
import com.eldevan.common.downloadmgr.tool.HttpHead;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.widget.RuyiToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

//应用下载管理
public class DownloadController {

	private static DownloadController s_instance = null;
	private static final String TAG = "DownloadController";
	private Context mAppContext = null;
	/**
	 * Shared by all threads, created lazily under the mThreadList lock.
	 */
	private MyNotice mNotice;
	/**
	 * Stays null unless a specific launcher package is installed. Every use is null-checked, so
	 * without it nothing is persisted.
	 */
	private DBHelper mDBHelper = null;
	private final int MAX_THREAD_COUNT = 5;
	private String mRootPath = null;
	/**
	 * Static list that also serves as the lock for registry access and for creating mNotice.
	 */
	private static List<WorkingThread> mThreadList = new ArrayList<WorkingThread>();

	private DownloadController(Context ctx) {
		// The application context is kept, so the singleton holds no Activity.
		mAppContext = ctx.getApplicationContext();
		mRootPath = StorageUtils.getSDcardPath(ctx)+"/ruyiui/";
		checkInitDbHelper();
		Log.d(TAG, "rootpath0=" + mRootPath);
	}
	
	/**
	 * Also called from addDownloadThread, so the helper is created once the package appears, even
	 * after this object was built.
	 */
	private void checkInitDbHelper(){
		if (mDBHelper == null 
				&& DownloadUtils.isPackageInstalled(mAppContext, "com.calnonor.qlauncher")) {
			mDBHelper = new DBHelper();
		}
	}

	// 当前线程是否存在于队列中
	public WorkingThread isDownloading(String flag) {//传递数据为packageName
		// Linear scan under the lock; it returns the first thread whose flag name equals the
		// package name, or null.
		synchronized (mThreadList) {
			int size = mThreadList.size();
			WorkingThread wt = null;
			for (int i = 0; i < size; i++) {
				wt = mThreadList.get(i);
				String flagName = wt.getFlagName();
				if (flagName.equals(flag)) {
					return wt;
				}
			}
			return null;
		}
	}

	//处理新添加进来的线程并把它加入线程列表中
	public boolean addDownloadThread(DownloadModel mDownModel,
			MyProgressListener plistener) {  //MyProgressListener 状态监听器
		// For an existing thread only the listener changes, and type 1 turns silent mode off.
		// Otherwise the task is marked STARTING, its database row is reused (a positive id from
		// isHasAddDownloadTask) or inserted, and a new thread starts.
		WorkingThread wthread = isDownloading(mDownModel.packageName);
		if (wthread != null) {
			wthread.setProgressListener(plistener);   //监听器
			if (mDownModel.type == 1) {
				wthread.isSilentDownload(false);
			}
		} else {
			mDownModel.down_state = DownloadModel.DOWNLOAD_STATE_STARTING;
			checkInitDbHelper();
			if (mDBHelper != null) {
				int isInTaskTable = mDBHelper.isHasAddDownloadTask(
						mAppContext, mDownModel);
				if (isInTaskTable > 0) {
					mDownModel.id = isInTaskTable;
					mDBHelper.updateDownLoadData(mAppContext,
							mDownModel.id, mDownModel.down_state, -1, null,
							-1);
				} else {
					//添加下载任务
					int id = mDBHelper.addDownloadTask(mAppContext,
							mDownModel);
					mDownModel.id = id;
				}
			}
			wthread = new WorkingThread(this, mDownModel);
			wthread.setProgressListener(plistener);
			// Must follow setProgressListener, which resets silent mode to false.
			if (mDownModel.type == 0) {
				wthread.isSilentDownload(true);
			}
			wthread.start();
		}
		return true;
	}

	//暂停线程
	public void pauseDownloadThread(String packageName) {
		WorkingThread wthread = isDownloading(packageName);
		if (wthread != null) {
			wthread.stopThread();
		}
	}

	/**
	 * A null listener means no UI callbacks until some row attaches one.
	 */
	public void resumeDownloadThread(DownloadModel mDownModel) {
		addDownloadThread(mDownModel, null);
	}

	/**
	 * Lazily created under the class lock; later calls ignore their context.
	 */
	public static synchronized DownloadController getInstance(Context context) {
		if (s_instance == null) {
			s_instance = new DownloadController(context);
		}
		return s_instance;
	}

	/**
	 * Returns the same singleton as the one-argument form.
	 */
	public static synchronized DownloadController getInstance(Context context,
			boolean saveToDB) {
		if (s_instance == null) {
			s_instance = new DownloadController(context);
		}
		return s_instance;
	}

	public static void showConfirmDialog(Context ctx) {

	}

	public static void show3GConfirmDialog(Context ctx) {

	}

	public static void showDownloadAgainDialog(Context ctx) {

	}

	public void installApk(Context context, final String filePath) {
		// 调用系统的安装程序进行安装
		if (filePath != null) {
			File file = new File(filePath);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required by Android when starting an activity from a non-Activity
			// context, such as the application context the threads pass in.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} else {
			Log.e("+++++++++++", "filePath=====null");
		}
	}
	

	//链接网络，开启下载
	public class WorkingThread extends Thread {
		private static final String TAG = "DownloadThread";
		protected static final int MSG_NORMAL = 1;
		protected static final int MSG_EXCEPTION = 2;
		private static final int MSG_EXCEPTION_NO_NET = 3;
		private static final int MSG_EXCEPTION_NO_SDCARD = 4;
		private static final int MSG_APK_INAVAILABLE = 5;
		private static final int READ_BYTE = 4096;
		private DownloadModel mDownModel;
		private HttpHead mHttpHead = null;
		/**
		 * volatile because stopThread sets it from another thread while run reads it in the loop.
		 */
		private volatile boolean mUserPause = false;
		private long downLength = 0; // 当前已经下载文件的大小
		private int threadIndex = -1; // 当前线程所在mThreadList中的位置
		private FileOutputStream fileOutputStream = null;
		private MyProgressListener mPlistener = null;
		/**
		 * When true, toasts, listener callbacks and the automatic installer launch are all
		 * skipped.
		 */
		private boolean mTypeForSilent = false;
		private long startPos;//起始位置
		
		private String mFlagName;

		/**
		 * The thread registers itself in the constructor, before start, so isDownloading finds it
		 * at once. It also fixes the resume offset: a missing file starts at 0 after its folders
		 * are created, and an existing file resumes at its length unless that exceeds filesize
		 * (for example, 1200 bytes against 1000), in which case it is deleted and the download
		 * restarts at 0.
		 */
		public WorkingThread(DownloadController downloadContrl,
				DownloadModel mDownloadModel) {
			synchronized (mThreadList) {
				threadIndex = mThreadList.size();
				mThreadList.add(this);
				mFlagName = mDownloadModel.packageName;
				Log.d(TAG, "workingthread.constructor."
						+ "threadlist.size=" + threadIndex);
			}
			mDownModel = mDownloadModel;
			if (mDownloadModel.filepath == null) {
				mDownloadModel.filepath = StorageUtils.generateSavePath(
						mAppContext, mDownModel.name);
			}
			Log.d(TAG, "filepath=" + mDownloadModel.filepath);
			File file = new File(mDownloadModel.filepath);
			if (!file.exists()) {
				File parentDir = file.getParentFile();
				if (parentDir != null && !parentDir.exists()) {
					parentDir.mkdirs();
				}
				startPos = 0;
			} else {
				startPos = file.length(); // 从已有文件的末尾开始接着下载
				if (startPos > mDownModel.filesize) {
					file.delete();
					startPos = 0;
				}
			}
			Log.d(TAG, "startPos:" + startPos + " downLength:" + downLength);
		}

		public void setProgressListener(MyProgressListener plistener) {
			mPlistener = plistener;
			// A new listener always turns silent mode off.
			mTypeForSilent = false;
		}

		public void isSilentDownload(boolean type) {
			mTypeForSilent= type;
		}

		public String getFlagName() {
			return mFlagName;
		}

		@Override
		public void run() {
			
			Context currContext = mAppContext;
			boolean isConnect = HttpUtilities.isNetworkAvailable(currContext);
			boolean isSdcard = StorageUtils.hasSdcard(currContext);
			// Without network or storage the thread unregisters and posts PAUSE with progress 0.
			// The storage message is chosen only when the network is up.
			if (!isConnect | !isSdcard) {//无网络或无SD卡
				int what;
				synchronized (mThreadList) {
					mThreadList.remove(WorkingThread.this);
					what = isConnect ? MSG_EXCEPTION_NO_SDCARD
							: MSG_EXCEPTION_NO_NET;
				}
				Message msg = mMyHandler.obtainMessage(what);
				msg.arg1 = DownloadModel.DOWNLOAD_STATE_PAUSE;
				msg.arg2 = 0;
				mMyHandler.sendMessage(msg);
				Log.e(TAG, "local file size > downloadmodel.filesize.");
				return;
			}
			boolean net_exception = false;
			int progress = (int) mDownModel.progress;

			InputStream inStream = null;
			try {
				mHttpHead = new HttpHead();
				HttpResponse response = mHttpHead.getDownloadResponce(
						currContext, mDownModel.url, startPos);
				int status = response.getStatusLine().getStatusCode();
				// For a 206 response downLength starts at the bytes already on disk. A 200
				// response carries the whole file, so both counters reset and the stream below
				// overwrites the file instead of appending.
				downLength += startPos;
				if (status == 200 || status == 206) {
					HttpEntity httpentity = response.getEntity();
					if (status == 200) {// 返回完整文件，从头开始下载
						startPos = 0;
						downLength = 0;
					}

					File tmpFile = new File(mDownModel.filepath);
					fileOutputStream = new FileOutputStream(tmpFile,// 用于向文件输出数据的流
							startPos > 0);

					// For example, startPos 300 and a content length of 700 give a filesize of
					// 1000.
					mDownModel.filesize = httpentity.getContentLength()
							+ startPos;
					Log.d(TAG, "filesize=" + mDownModel.filesize
							+ ",status=" + status + ",downLength=" + downLength);
					inStream = httpentity.getContent();
					byte[] buffer = new byte[READ_BYTE];
					int offset = 0;
					int temp = 0;
					if (mDBHelper != null) {
						mDBHelper.updateDownLoadData(currContext,
								mDownModel.id, mDownModel.down_state, progress,
								mDownModel.filepath, mDownModel.filesize);
					}
					Message msg = mMyHandler.obtainMessage(MSG_NORMAL);
					msg.arg1 = DownloadModel.DOWNLOAD_STATE_STARTING;
					msg.arg2 = progress;
					mMyHandler.sendMessage(msg);
					synchronized (mThreadList) {
						if (mNotice != null) {
							mNotice.addNotice(mDownModel.name);
						} else {
							mNotice = new MyNotice(mAppContext);
							mNotice.addNotice(mDownModel.name);
						}
					}
					long sysTimeStart = System.currentTimeMillis();
					// Ends when the expected size is reached, at end of stream, or when a user
					// pause is seen between chunks.
					while (downLength < mDownModel.filesize
							&& (offset = inStream.read(buffer, 0, READ_BYTE)) != -1) {
						if (mUserPause) {
							mDownModel.down_state = DownloadModel.DOWNLOAD_STATE_PAUSE;
							break;
						}
						// 将缓冲区的数据写到文件中
						fileOutputStream.write(buffer, 0, offset);
						downLength += offset;
						// For example, 512000 * 100 / 1024000 = 50; the long arithmetic avoids
						// overflow before the cast.
						progress = (int) (downLength * 100 / mDownModel.filesize);
						// Reports only when progress exceeds the last reported value by more than
						// one: after 10 the next report comes at 12 or later, which limits
						// notification, database and message traffic.
						if (progress > temp + 1) {
							temp = progress;
							if (mNotice != null) {
								long sysTimeCurrent = System
										.currentTimeMillis();
								// Elapsed whole seconds with a minimum of 1 to avoid dividing by
								// zero; the speed is in KB/s and counts only bytes fetched in this
								// session.
								int costTime = (int) ((sysTimeCurrent - sysTimeStart) / 1000);
								if (costTime == 0) {
									costTime = 1;
								}
								int speed = (int) ((downLength - startPos)
										/ 1024 / costTime);
								mNotice.updateNoticeProgress(progress, speed);
							}
							if (mDBHelper != null) {
								mDBHelper.updateDownLoadData(mAppContext,
										mDownModel.id,
										DownloadModel.DOWNLOAD_STATE_STARTING,
										progress, mDownModel.filepath, -1);
							}
							Message msg1 = mMyHandler.obtainMessage(MSG_NORMAL);
							msg1.arg1 = DownloadModel.DOWNLOAD_STATE_STARTING;
							msg1.arg2 = progress;
							mMyHandler.sendMessage(msg1);
						}
					}
					inStream.close();
					fileOutputStream.close();
				} else if (status == 416) {
					// do nothing
				} else {
					net_exception = true;
				}
				// A valid archive opens the installer unless the download is silent; an invalid
				// one is deleted and reported. Anything short of the full size, including a user
				// pause, ends as PAUSE.
				if (downLength == mDownModel.filesize) {
					progress = 100;
					mDownModel.down_state = DownloadModel.DOWNLOAD_STATE_COMPLETE_INSTALL;
					
					String filePath = mDownModel.filepath;
					if (filePath != null && DownloadUtils.getApkAvailable(currContext, filePath)) {
						// 调用系统的安装程序进行安装
						if( !mTypeForSilent ){
							installApk(currContext, filePath);
						}
					} else {
						if (filePath != null) {
							File tmpFile = new File(filePath);
							tmpFile.delete();
						}
						mMyHandler.sendEmptyMessage(MSG_APK_INAVAILABLE);
					}
				} else {
					mDownModel.down_state = DownloadModel.DOWNLOAD_STATE_PAUSE;
					Log.d(TAG, "state = STATE_PAUSE;");
				}
			} catch (Exception e) {
				Log.e(TAG, "exception=" + e.toString());
				try {
					if (inStream != null) {
						inStream.close();
					}
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				mDownModel.down_state = DownloadModel.DOWNLOAD_STATE_PAUSE;
				net_exception = true;
			}
			// Cleanup runs on every path after the early exit: the notice is removed, the final
			// state is saved, one final message is posted, and the thread unregisters.
			if (mNotice != null) {
				mNotice.removeNotice(mDownModel.name);
			}
			if (mDBHelper != null) {
				mDBHelper.updateDownLoadData(mAppContext, mDownModel.id,
						mDownModel.down_state, progress, mDownModel.filepath, -1);
			}
			Message msg = mMyHandler
					.obtainMessage(net_exception ? MSG_EXCEPTION : MSG_NORMAL);
			msg.arg1 = mDownModel.down_state;
			msg.arg2 = progress;
			mMyHandler.sendMessage(msg);
			synchronized (mThreadList) {
				mThreadList.remove(WorkingThread.this);
			}
		}

		/**
		 * Bound to the main looper, so toasts and listener calls run on the UI thread whatever
		 * thread posts.
		 */
		private final Handler mMyHandler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (!mTypeForSilent) {// 非静默下载时才提示并更新界面
					if (msg.what == MSG_EXCEPTION) {
						// An exception caused by the user's own pause shows no toast.
						if (mUserPause) {

						} else {
							RuyiToast.show(mAppContext,
									R.string.networkFailure);
						}
					} else if (msg.what == MSG_EXCEPTION_NO_NET) {
						RuyiToast.show(mAppContext, R.string.no_network);
					} else if (msg.what == MSG_EXCEPTION_NO_SDCARD) {
						RuyiToast.show(mAppContext, R.string.no_sdcard_app);
					} else if (msg.what == MSG_APK_INAVAILABLE) {
						RuyiToast.show(mAppContext, R.string.apk_inAvailable);
					}
					if (mPlistener != null) {
						// A NullPointerException thrown inside the listener is caught and ignored.
						try {
							mPlistener.onProgressChange(msg.arg1, msg.arg2);  //更新ui
						} catch (NullPointerException exception) {
						}
					}
				}
			}
		};

		/**
		 * The abort unblocks a read that is waiting on the network, and the flag makes the loop
		 * stop at its next chunk. The notice is removed at once rather than waiting for run to
		 * finish.
		 */
		public void stopThread() {
			if (mHttpHead != null) {
				mHttpHead.abort();
			}
			mUserPause = true;
			if (mNotice != null) {
				mNotice.removeNotice(mDownModel.name);
			}

		}
	}

}
