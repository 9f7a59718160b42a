/*
 * Shows a list of downloadable apps fetched from a URL passed in the starting intent. onCreate
 * reads that URL, sets up the title bar and list, and starts AppsLoadThread only when a network is
 * connected. The thread posts START, then fills mApkList through loadRecommendApps, then posts
 * DONE. MyEventHandler runs on the main looper: it shows or hides the progress bar and hands the
 * finished list to the adapter. Because mApkList is written on the worker thread and read on the
 * main thread, it must be assigned before DONE is sent. Tapping any row opens DownloadMgrUI.
 */
package com.eldevan.common.downloadmgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.eldevan.common.R;
import com.eldevan.common.constants.URLConfig;
import com.eldevan.common.downloadmgr.tool.HttpHead;
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.utils.JsonUtil;
import com.eldevan.common.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyAppListUI extends Activity {
	private final static String TAG = "CategoryAppListUI";
    
    /**
     * Intent extra key for the list URL; an activity started without it closes.
     */
    public static String EXTRA_URL = "list_url";
    
    /**
     * Optional intent extra key for the title; when absent or empty, the recommendApps string is
     * used.
     */
    public static String EXTRA_TITLE = "list_title";
    
    private TopBarView mTitleBar;
    private ListView mAppsRecommendList;
    
    private String mAppListUrl = null;
    
    /**
     * Stays null until the loader thread finishes and is never read before the DONE message.
     */
    private List<DownloadModel> mApkList = null;
    
    private LinearLayout mNoNetworkLayout;
    
    private CommonAppListAdapter listAdapter;
    
    /**
     * Only these two codes are handled; handleMessage ignores any other code.
     */
    private final int HANDLER_LOAD_APPS_START = 0x000A;
    private final int HANDLER_LOAD_APPS_DONE = 0x000B;
    
    private ProgressBar mProgressBar;
    /**
     * mEventHandler
     * 
     * handle event
     * 
     */
    private MyEventHandler mEventHandler = new MyEventHandler(Looper.getMainLooper());
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Placed after the no-title request because Android requires window features to be
        // requested before content is added.
        setContentView(R.layout.recommend_applist);
        
        // Check the recommend data url is valid
        mAppListUrl = getIntent().getStringExtra(EXTRA_URL);
        if (mAppListUrl == null || mAppListUrl.length() == 0) {
            // finish() only schedules closing, so the rest of onCreate still runs with the missing
            // URL.
            finish();
        }
        
        
        // Init the title and content views.
        
        mTitleBar = (TopBarView)findViewById(R.id.topBarView);

        mAppsRecommendList = (ListView)findViewById(R.id.listView);

        mProgressBar = (ProgressBar)findViewById(R.id.progressBar_loadingData);
        
        initTitleBar();

        // mApkList is still null here; the loaded list reaches the adapter later through upData.
        listAdapter = new CommonAppListAdapter(this, mApkList);

        mAppsRecommendList.setAdapter(listAdapter);
        mAppsRecommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent intent = new Intent();
                intent.setClass(ClassifyAppListUI.this, DownloadMgrUI.class);
                // The row position is not used, so every row opens the same screen.
                // REORDER_TO_FRONT brings an existing DownloadMgrUI to the front instead of
                // stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        
        
        
        mNoNetworkLayout = (LinearLayout)findViewById(R.id.networkLayout);
        
        if (HttpUtilities.isNetworkConnected(this)) {
            mNoNetworkLayout.setVisibility(View.GONE);
            mAppsRecommendList.setVisibility(View.VISIBLE);
            
            // Get the application list from server, and show the list.
            
            new AppsLoadThread().start();
            
        } else {
            // Without a network the loader never starts, so the progress bar and list stay hidden.
            mNoNetworkLayout.setVisibility(View.VISIBLE);
            mAppsRecommendList.setVisibility(View.GONE);
        }
    }
    
    private void initTitleBar() {

        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null && title.length() != 0) {
            mTitleBar.setTitle(title);
        } else {
            mTitleBar.setTitle(R.string.recommendApps);
        }
        
        // -1 serves as the "not given" value for the "extra_size" extra, so a caller cannot
        // request a size of -1.
        if (getIntent().getIntExtra("extra_size",-1) != -1) {
            mTitleBar.setTitleSize(getIntent().getIntExtra("extra_size",-1));
        } else {
            // getDimension returns pixels as a float, and the cast truncates the fraction.
            mTitleBar.setTitleSize((int)getResources().getDimension(R.dimen.size_24dp));
        }

        mTitleBar.setTitleColor(Color.WHITE);
        
        mTitleBar.setOnCancelListener(new TopBarView.OnCancelClickListener() {
            @Override
            public void onCancelClickListener() {
                finish();
            }
        });
    }

    private class AppsLoadThread extends Thread {
        @Override
        public void run() {
            // This thread has no Runnable target, so super.run() does nothing.
            super.run();
            
            // Sent before the network call so the progress bar shows during the load. Its view
            // change runs on the main thread through the handler.
            mEventHandler.sendEmptyMessage(HANDLER_LOAD_APPS_START);
            
            // Assigned before DONE is sent, so the handler finds the result when it runs.
            mApkList = loadRecommendApps(ClassifyAppListUI.this, mAppListUrl);
            
            mEventHandler.sendEmptyMessage(HANDLER_LOAD_APPS_DONE);
        }
    }
    
    /**
     * 
     * load Recommend Apps from server
     * 
     * @param context Context
     * @param url list url
     * @return getApps list
     */
    public List<DownloadModel> loadRecommendApps(Context context,
            String url) {

        HttpHead httpRequest = new HttpHead();
        
        // A null or empty response skips parsing and the method returns null.
        String result = httpRequest.getResultByUrl(context, url);
        
        List<DownloadModel> appList = null;
        if (result != null && result.length() != 0) {
            
            // Parse the result to the appList.
            
            List<Map<String, Object>> mapList = null;
            try {
                JSONObject jsonObjAll = new JSONObject(result);
                // Expects a top-level object with a "body" array. A missing key or malformed text
                // throws JSONException, which is logged and leaves mapList null.
                JSONArray jsonArray = jsonObjAll.getJSONArray("body");
                String bodyJson = jsonArray.toString();
                mapList = JsonUtil.getList(bodyJson);
            } catch (JSONException e) {
                Log.e(TAG,"recommdn app list.e="+e.toString());
            }
            
            // The method returns null when there are no items. It returns an empty list when items
            // exist but every one is skipped, for example when each item lacks "size".
            if (mapList != null && mapList.size() > 0) {
                DownloadModel downloadModel;
                Map<String, Object> map;
                appList = new ArrayList<DownloadModel>();
                
                int nNumMap = mapList.size();
                for (int i=0; i<nNumMap; i++) {
                    map = mapList.get(i);
                    
                    downloadModel = new DownloadModel();
                    
                    // Each item needs id, name, packageName, size, icon and url; an item with a
                    // missing key or a non-numeric id or size is skipped.
                    try {
                        downloadModel.id = Integer.parseInt(map.get("id").toString());
                        downloadModel.name = map.get("name").toString();
                        downloadModel.packageName = map.get("packageName").toString();
                        downloadModel.filesize = Integer.parseInt(map.get("size").toString());
                        // Icon and url are relative and are appended to server +
                        // "/Public/uploads/". For example, icon "a.png" becomes
                        // "<server>/Public/uploads/a.png".
                        downloadModel.icon = URLConfig.getIconDownloadUrl() +map.get("icon").toString();
                        downloadModel.url = URLConfig.getAppDownloadUrl() + map.get("url").toString();
                    } catch (NullPointerException | NumberFormatException e) {
                        Log.e(TAG, "skipped app list item " + i + ": " + e);
                        continue;
                    }
                    
                    appList.add(downloadModel);
                }
            }
        }
        
        return appList;
    }
    
    /**
     * MyEventHandler
     * 
     * handle event
     * 
     */
    private class MyEventHandler extends Handler {
        /**
         * creator
         * 
         * @param looper Looper
         */

        public MyEventHandler(Looper looper) {
            // Bound to the main looper, so handleMessage touches views on the UI thread even
            // though AppsLoadThread sends the messages.
            super(looper);
        }

        /**
         * handle event
         * 
         * @param msg Message
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_LOAD_APPS_START:
                    mProgressBar.setVisibility(View.VISIBLE);
                    break;
                case HANDLER_LOAD_APPS_DONE:
                    mProgressBar.setVisibility(View.GONE);
                    // With a null or empty result, only the progress bar is hidden and the adapter
                    // keeps its earlier data.
                    if (mApkList != null && mApkList.size() > 0) {
                        listAdapter.upData(mApkList);
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }


    
     @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows from the adapter's current data every time the activity comes to the
        // foreground, including the first resume after onCreate.
        listAdapter.notifyDataSetChanged();
    }


    
}
