/*
 * Shows an about screen for the app named by the intent extras, with its icon, name, background
 * and installed version, and runs an update check and download through one status line and one
 * button. On create it either reattaches to a download already running for that package or, when a
 * network is connected, asks the Umeng update agent for a newer version. Update results and
 * download end states are posted as flag codes to MyEventHandler, which rewrites the status text
 * and replaces the button's click listener for each state. The response kept in mUpdateResponse
 * supplies the URL and size that initDownloadController needs, so a download can only start after
 * a need-update result.
 */
package com.eldevan.common.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.R;
import com.eldevan.common.downloadmgr.DownloadController;
import com.eldevan.common.downloadmgr.DownloadController.WorkingThread;
import com.eldevan.common.downloadmgr.DownloadModel;
import com.eldevan.common.downloadmgr.MyProgressListener;
import com.eldevan.common.widget.TopBarView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.lang.ref.WeakReference;

public class AboutActivity extends Activity {
    /**
     * Log tag read by MyEventHandler through its outer reference.
     */
    private String TAG = "AboutActivity";
    
    /**
     * Intent extra keys set by the caller. The icon and background extras are drawable resource
     * ids and read as -1 when absent.
     */
    public static  String EXTRA_APP_ICON = "extra_icon";
    public static  String EXTRA_BG_ICON = "extra_bgicon";
    public static  String EXTRA_APP_NAME = "extra_name";
    public static  String EXTRA_APP_PACKAGENAME = "extra_packagename";
    public static  String EXTRA_UMENG_CHANNEL = "extra_channel";
    
    /**
     * Message codes handled by MyEventHandler. They only need to differ from each other.
     */
    private static final int FLAG_NETWORK_FAILURE = 100;
    private static final int FLAG_NEED_UPDATE = 101;
    private static final int FLAG_NO_NEED_UPDATE = 102;
    private static final int FLAG_DOWNLOAD_FINISH = 103;
    private static final int FLAG_DOWNLOAD_STOP = 104;
    
    private FontManagerImpl mFontManagerImpl;
    
    private Context mContext;
    
    private TopBarView titleBar;
    private TextView mAppVersion;
    TextView mUpdateInfo;
    Button mCheckBtn;
    
    private String mPackageName;
    
    private LinearLayout mTopLayout;
    private ImageView mAppIcon;
    private TextView mAppName;
    
    /**
     * Created during field initialisation with the no-argument Handler constructor, so it binds to
     * the looper of the thread that builds the activity, and handleMessage runs there.
     */
    private MyEventHandler mEventHandler = new MyEventHandler(this);
    
    /**
     * Shared download controller. The no-update branch sets it to null, after which onDestroy
     * skips detaching the progress listener.
     */
    private DownloadController mDownCtrl;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflate
		setContentView(R.layout.settings_about);
		
        mContext = this;
        // Stays null until the update listener stores a response. initDownloadController
        // dereferences it.
        mUpdateResponse = null;
        
        mFontManagerImpl = FontManagerImpl.getInstance(mContext);
        
        // findViews must run first, because initTitleBar and setTextSize dereference the views it
        // looks up.
        findViews();
        initTitleBar();
        setTextSize();
        
        mPackageName = getIntent().getStringExtra(EXTRA_APP_PACKAGENAME);
        // Shows the version of the package named in the extras. The text is null when that package
        // is not installed.
        mAppVersion.setText(getPackageVersionName(mContext, mPackageName));
        
        mDownCtrl = DownloadController.getInstance(this, true);
        // A non-null worker means a download of this package is already running. Reattaching the
        // listener lets this screen show its progress, and disabling the button stops a second
        // download from starting.
        WorkingThread workThread = mDownCtrl.isDownloading(mPackageName);
        if (workThread != null) {
            mUpdateInfo.setText(R.string.downloading);
            mCheckBtn.setText(R.string.downloading);
            mCheckBtn.setEnabled(false);
            
            workThread.setProgressListener(mProgressListener);
        } else {
            //未在下载时才检查更新
            if (isNetworkConnection()) {
                // When there is no connection no check runs, and the status text and button keep
                // their layout defaults.
                updateByUmeng();
            }
        }
    }

	private void setTextSize() {
	    // FontManagerImpl returns pixel sizes that are already scaled, so COMPLEX_UNIT_PX keeps
	    // setTextSize from scaling them again for density.
	    int size = mFontManagerImpl.getGeneralSize();
	    mUpdateInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	    mAppName.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	    mAppVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	    mCheckBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontManagerImpl.getButtonGeneralSize());
    }
    /**
     *  初始化DownloadController
     */
    protected void initDownloadController() {
        // Needs a need-update response. target_size must parse as a long, or parseLong throws
        // NumberFormatException. The icon is stored as the decimal text of the drawable id, or
        // "-1" when the extra is missing.
        DownloadModel oneModel = new DownloadModel();

        oneModel.packageName = mPackageName;
        oneModel.name = getIntent().getStringExtra(EXTRA_APP_NAME);
        oneModel.filesize = Long.parseLong(mUpdateResponse.target_size);
        oneModel.icon = String.valueOf(getIntent().getIntExtra(EXTRA_APP_ICON, -1));
        oneModel.url = mUpdateResponse.path;

        // The same listener is attached, so progress and end states from this download come back
        // to this screen.
        mDownCtrl.addDownloadThread(oneModel, mProgressListener);
    }

    /**
     * onProgressChange arrives on the main thread, from DownloadController's main-looper handler.
     * The finish and stop codes are routed through mEventHandler, and progress code 1 writes to
     * the views directly. Any code other than 11 or 1 is treated as a stopped download.
     */
    private MyProgressListener mProgressListener = new MyProgressListener() {
        @Override
        public void onProgressChange(int what, int progress) {
            // 11: 下载完成, 1: 下载中
            if (what == DownloadModel.DOWNLOAD_STATE_COMPLETE_INSTALL) {
                mEventHandler.sendEmptyMessage(FLAG_DOWNLOAD_FINISH);
            } else if (what == DownloadModel.DOWNLOAD_STATE_STARTING) {
                // The progress value is formatted into the string resource. For example, 45 fills
                // the resource's placeholder with 45.
                mUpdateInfo.setText(getString(R.string.softwareupdate_download_ing, progress));
                mCheckBtn.setText(R.string.downloading);
            } else {
                mEventHandler.sendEmptyMessage(FLAG_DOWNLOAD_STOP);
            }
        }
    };
    
    /**
     * Last response from the update agent. The listener overwrites it before handling any status,
     * including failures.
     */
    UpdateResponse mUpdateResponse = null;
    final UmengUpdateListener listener = new UmengUpdateListener() {
        @Override
        public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
            mUpdateResponse = updateInfo;
            // Only statuses 0 (need update), 1 (no update) and 3 (network failure) post a message.
            // Any other status leaves the screen as it is, so after a retry the button can stay
            // disabled on the getting-data text.
            switch (updateStatus) {
                case 0:
                    mEventHandler.sendEmptyMessage(FLAG_NEED_UPDATE);
                    break;
                case 1:
                    mEventHandler.sendEmptyMessage(FLAG_NO_NEED_UPDATE);
                    break;
                case 3:
                    mEventHandler.sendEmptyMessage(FLAG_NETWORK_FAILURE);
                    break;
            }
        }
    };

    /**
     * setDefault resets the agent's static configuration before this screen's settings are
     * applied, and those settings then hold for the whole process. With the auto popup off, the
     * result arrives only through the listener. Checks may also run on mobile data.
     */
    final void updateByUmeng() {
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setAppkey(getUmengAppKey());
        UmengUpdateAgent.setChannel(getIntent().getStringExtra(EXTRA_UMENG_CHANNEL));
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(listener);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
    }

    private void initTitleBar(){
        titleBar.setTitle(R.string.software_about_title);
        titleBar.setOptionLayoutVisible(true);
        // Sets the option image with the value 10.
        titleBar.setOptionImageRes(10);
        titleBar.setTitleSize();
        // 0xffffffff is opaque white.
        titleBar.setTitleColor(0xffffffff);
        titleBar.setOnCancelListener(new TopBarView.OnCancelClickListener() {
            @Override
            public void onCancelClickListener() {
                AboutActivity.this.finish();
            }
        });
        // Runs after findViews set the transparent background, so this background is the one that
        // stays on the title bar.
        titleBar.updateBackgroundResource(R.drawable.cover_pressed);
    }
    private void findViews(){

        titleBar = (TopBarView) findViewById(R.id.aboutTopbarView);
        titleBar.updateBackgroundResource(R.drawable.title_transparent_bg);

        mAppVersion = (TextView) findViewById(R.id.settingsAboutAppVersion);
        
        mUpdateInfo = (TextView) findViewById(R.id.settingsAboutAppUpdateInfo);
        mCheckBtn = (Button) findViewById(R.id.settingsAboutCheckBtn);
        mCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCheckBtn.getText().toString().equals(getString(R.string.softwareupdate_iknow))) {
                    finish();
                }
            }
        });
        
        mAppIcon = (ImageView)findViewById(R.id.aboutAppIcon);
        mAppIcon.setBackgroundResource(getIntent().getIntExtra(EXTRA_APP_ICON, -1));
        
        mAppName = (TextView)findViewById(R.id.aboutAppName);
        mAppName.setText(getIntent().getStringExtra(EXTRA_APP_NAME));
        
        mTopLayout = (LinearLayout)findViewById(R.id.aboutTopLayout);
        // Falls back to the red button drawable when the background extra is absent (-1).
        int bgIcon = getIntent().getIntExtra(EXTRA_BG_ICON, -1);
        if (bgIcon != -1) {
            mTopLayout.setBackgroundResource(bgIcon);
        } else {
            mTopLayout.setBackgroundResource(R.drawable.button_red);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches this activity's listener from a running download so the worker stops calling
        // into views that are being destroyed. A NullPointerException from that call is caught and
        // ignored.
        if (mDownCtrl != null) {
            WorkingThread wt = mDownCtrl.isDownloading(mPackageName);
            if (wt != null) {
                try {
                    wt.setProgressListener(null);
                } catch (NullPointerException e) {
                }
            }
        }
        super.onDestroy();
    }

    public boolean isNetworkConnection(){
        // Returns true only when there is an active network and it reports itself connected. A
        // null NetworkInfo means there is no active network.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
    /**
     * Static, and holds the activity only weakly, so queued messages do not keep it alive. A
     * message that arrives after the activity has been collected is dropped.
     */
    static class MyEventHandler extends Handler{
        private WeakReference<AboutActivity> mRef = null;
        public MyEventHandler(AboutActivity out){
            mRef = new WeakReference<AboutActivity>(out);
        }
        
        @Override
        public void handleMessage(Message msg) {
            final AboutActivity outer = mRef.get();
            if(null == outer){
                return;
            }
            switch (msg.what) {

                // The button becomes a retry that disables itself and runs the update check again.
                // It stays disabled until the listener posts a new result.
                case FLAG_NETWORK_FAILURE:
                    Log.i(outer.TAG, "----FLAG_NETWORK_FAILURE");
                    outer.mUpdateInfo.setText(R.string.softwareupdate_networkfailure);
                    outer.mCheckBtn.setText(R.string.softwareupdate_reload);
                    outer.mCheckBtn.setEnabled(true);
                    outer.mCheckBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            outer.mUpdateInfo.setText(R.string.softwareupdate_getingdata);
                            outer.mCheckBtn.setText(R.string.softwareupdate_getingdata);
                            outer.mCheckBtn.setEnabled(false);
                            outer.updateByUmeng();
                        }
                    });
                    break;
                // A click starts the download from the stored response and disables the button
                // until the progress listener reports an end state.
                case FLAG_NEED_UPDATE:
                    outer.mUpdateInfo.setText(R.string.softwareupdate_findnewversion);
                    outer.mCheckBtn.setText(R.string.softwareupdate_nowupdate);
                    outer.mCheckBtn.setEnabled(true);
                    outer.mCheckBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            outer.mUpdateInfo.setText(R.string.downloading);
                            outer.mCheckBtn.setText(R.string.downloading);
                            outer.mCheckBtn.setEnabled(false);
                            outer.initDownloadController();
                        }
                    });
                    break;

                // Clearing mDownCtrl also makes onDestroy skip the download lookup.
                case FLAG_NO_NEED_UPDATE:
                    Log.i(outer.TAG, "----FLAG_NO_NEED_UPDATE");
                    outer.mUpdateInfo.setText(R.string.softwareupdate_lastversion);
                    outer.mCheckBtn.setText(R.string.softwareupdate_iknow);
                    outer.mCheckBtn.setEnabled(true);
                    outer.mCheckBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            outer.finish();
                        }
                    });
                    
                    outer.mDownCtrl = null;
                    break;

                // After the download finishes, the button only closes the screen.
                case FLAG_DOWNLOAD_FINISH:
                    outer.mUpdateInfo.setText(R.string.softwareupdate_download_finish);
                    outer.mCheckBtn.setText(R.string.softwareupdate_download_finish);
                    outer.mCheckBtn.setEnabled(true);
                    outer.mCheckBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            outer.finish();
                        }
                    });
                    break;

                // A stopped download offers a retry of the update check, which fetches a fresh
                // response before a new download can start.
                case FLAG_DOWNLOAD_STOP:
                    outer.mUpdateInfo.setText(R.string.softwareupdate_download_stop);
                    outer.mCheckBtn.setText(R.string.softwareupdate_reload);
                    outer.mCheckBtn.setEnabled(true);
                    outer.mCheckBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            outer.mUpdateInfo.setText(R.string.softwareupdate_getingdata);
                            outer.mCheckBtn.setText(R.string.softwareupdate_getingdata);
                            outer.mCheckBtn.setEnabled(false);
                            outer.updateByUmeng();
                        }
                    });
                    break;
            }
            super.handleMessage(msg);
        }
     }
    
    /**
     * Maps each known package name to its Umeng app key and returns null for any other package. It
     * throws NullPointerException when the package extra was missing.
     */
    public String getUmengAppKey(){
        if(mPackageName.equals("com.calnonor.qlauncher")){
            return "UMENG_APPKEY_PLACEHOLDER_1";
        }else if(mPackageName.equals("com.eldevan.healthalarm")){
            return "UMENG_APPKEY_PLACEHOLDER_2";
        }else if(mPackageName.equals("com.eldevan.calendar")){
            return "UMENG_APPKEY_PLACEHOLDER_3";
        }else if(mPackageName.equals("com.eldevan.calculator")){
            return "UMENG_APPKEY_PLACEHOLDER_4";
        }else if(mPackageName.equals("com.eldevan.notepad")){
            return "UMENG_APPKEY_PLACEHOLDER_5";
        }else if(mPackageName.equals("com.eldevan.player")){
            return "UMENG_APPKEY_PLACEHOLDER_6";
        }else if(mPackageName.equals("com.eldevan.market")){
            return "UMENG_APPKEY_PLACEHOLDER_7";
        }else if(mPackageName.equals("com.eldevan.healthcenter")){
            return "UMENG_APPKEY_PLACEHOLDER_8";
        } else {
            return null;
        }
    }
    
    /**
     * Returns the installed versionName, or null when the package is not found, in which case the
     * stack trace is printed.
     */
    private String getPackageVersionName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        String curVersionName = null;
        try {
            info = pm.getPackageInfo(packageName,0);
            curVersionName = info.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return curVersionName;
    }
}
