/*
 * Shows a list of recommended apps fetched from a server and opens the download manager when a row
 * is tapped. onCreate wires the views and gives the adapter an initially null list, then starts
 * AppsLoadThread only if the network is up. That thread posts a start message, calls
 * loadRecommendApps to fetch and parse the JSON, stores the result in mApkList, and posts a done
 * message. MyEventHandler runs those messages on the main thread, toggling the progress bar and
 * handing the list to the adapter. mApkList is the state shared between the worker thread and the
 * handler.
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
import com.eldevan.common.network.HttpUtilities;
import com.eldevan.common.downloadmgr.tool.HttpHead;
import com.eldevan.common.utils.JsonUtil;
import com.eldevan.common.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAppListUI extends Activity {
    private static final String TAG = "DownloadRecommenUI";

    protected TopBarView mTitleBar;
    protected ListView mAppsRecommendList;
    private LinearLayout mNoNetworkLayout;
    
    private CommonAppListAdapter listAdapter;
    /**
     * Stays null until AppsLoadThread finishes; written on the worker thread and read by the
     * handler only after the done message that follows the assignment.
     */
    private List<DownloadModel> mApkList = null;
    private ProgressBar mProgressBar;

    /**
     * Message codes for MyEventHandler; the two values must stay distinct because handleMessage
     * switches on them.
     */
    private final int HANDLER_LOAD_APPS_START = 10;
    private final int HANDLER_LOAD_APPS_DONE = 11;
    
    private MyEventHandler mEventHandler;
    
    public RecommendAppListUI(){
        super();
        // Bound to the main looper in the constructor so that messages sent from AppsLoadThread
        // run on the UI thread, where the progress bar and adapter may be touched.
        mEventHandler = new MyEventHandler(Looper.getMainLooper());
    }
 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recommend_applist);
        
        this.mTitleBar = (TopBarView) findViewById(R.id.topBarView);
        this.mAppsRecommendList = (ListView) findViewById(R.id.listView);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar_loadingData);
        
        initTitleBar();
        // mApkList is still null here; the loaded data reaches the adapter later through upData.
        listAdapter = new CommonAppListAdapter(this, mApkList);
        mAppsRecommendList.setAdapter(listAdapter);
        
        mAppsRecommendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Show download UI
                Intent intent = new Intent();
                // The click position is ignored, so every row opens the same download manager
                // screen; REORDER_TO_FRONT brings an existing instance of it forward instead of
                // stacking another.
                intent.setClass(RecommendAppListUI.this, DownloadMgrUI.class);  
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);  
            }
        });
        
        
        /*
         * Load apps
         */
        mNoNetworkLayout = (LinearLayout) findViewById(R.id.networkLayout);
        // Without a network the list is hidden and no load is started, and nothing in this class
        // retries later.
        if(HttpUtilities.isNetworkConnected(this)){
            mNoNetworkLayout.setVisibility(View.GONE);
            mAppsRecommendList.setVisibility(View.VISIBLE);
            new AppsLoadThread().start();
        } else {
            mNoNetworkLayout.setVisibility(View.VISIBLE);
            mAppsRecommendList.setVisibility(View.GONE);
        }
        
    }
    
    protected void initTitleBar() {
        mTitleBar.setTitle(R.string.recommendApps);
        // -1 marks a missing extra, so a caller that passes -1 also gets the default size.
        if(getIntent().getIntExtra("extra_size", -1) != -1){
            mTitleBar.setTitleSize(getIntent().getIntExtra("extra_size", -1));
        }else{
            // getDimension returns pixels as a float, which is truncated to int here.
            mTitleBar.setTitleSize((int) getResources().getDimension(R.dimen.size_24dp)); // Set Default size
        }
        
        mTitleBar.setTitleColor(Color.WHITE);
        mTitleBar.setOnCancelListener(new TopBarView.OnCancelClickListener() {
            
            @Override
            public void onCancelClickListener() {
                finish();
            }
        });
    }

    /**
     * Runs on the calling thread and does network I/O, so call it off the main thread. Returns
     * null when the response is empty, the JSON has no "body" array, or that array is empty; an
     * empty list when every entry is skipped.
     */
    public List<DownloadModel> loadRecommendApps(Context cxt, String uri) {
        /**
         *  Send http resquest and get response content
         */
        HttpHead httpRequest = new HttpHead();
        // A null or empty response skips all parsing and makes the method return null.
        String content = httpRequest.getResultByUrl(cxt, uri);

        List<DownloadModel> downloadModelList = null;
        if(content != null  &&  content.length() != 0){
            List<Map<String,Object>> mapList = null;
            try {
                JSONObject jsonObject = new JSONObject(content);
                // getJSONArray throws JSONException when "body" is missing or not an array; the
                // catch leaves mapList null, so the method returns null.
                String bodyStr = jsonObject.getJSONArray("body").toString();
                mapList = JsonUtil.getList(bodyStr);
            } catch (JSONException e) {
                Log.e(TAG, "recommdn app list.e=" + e.toString());
            }
            // Key:id;name;packageName;size;icon;url
            if(mapList  != null  &&  mapList.size() > 0){
                downloadModelList = new ArrayList<DownloadModel>();
                DownloadModel downloadModel = null;
                for(int i=0, length=mapList.size(); i<length; i++){
                    Map<String, Object> map = mapList.get(i);
                    downloadModel = new DownloadModel();
                    // Each entry must carry id, name, packageName, size, icon and url; an entry
                    // with a missing key or a non-numeric id or size is skipped.
                    try {
                        downloadModel.id = Integer.parseInt(map.get("id").toString());
                        downloadModel.name = map.get("name").toString();
                        downloadModel.packageName = map.get("packageName").toString();
                        downloadModel.filesize = Integer.parseInt(map.get("size").toString());
                        // Icon and url values are paths joined onto base URLs from URLConfig, for
                        // example icon "a.png" becomes the icon base URL followed by "a.png".
                        downloadModel.icon = URLConfig.getIconDownloadUrl() + map.get("icon").toString();
                        downloadModel.url = URLConfig.getAppDownloadUrl() + map.get("url").toString();
                    } catch (NullPointerException | NumberFormatException e) {
                        Log.e(TAG, "skipped app list item " + i + ": " + e);
                        continue;
                    }
                    // Reached only after all six fields were read, so a half-filled model never
                    // enters the list.
                    downloadModelList.add(downloadModel);
                }
            }
        }
        return downloadModelList;
    }
    
    private class AppsLoadThread extends Thread{
        @Override
        public void run() {
            super.run();
            // Posted before the network call so the progress bar shows while the request runs.
            mEventHandler.sendEmptyMessage(HANDLER_LOAD_APPS_START);
            mApkList = loadRecommendApps(RecommendAppListUI.this, URLConfig.getRecommandUrl());
            // Sent after mApkList is assigned, so the handler sees the loaded list when it
            // processes this message.
            mEventHandler.sendEmptyMessage(HANDLER_LOAD_APPS_DONE);
        }
    }
    
    private class MyEventHandler extends Handler{
        public MyEventHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_LOAD_APPS_START: {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                    break;
                    
                case HANDLER_LOAD_APPS_DONE: {
                    mProgressBar.setVisibility(View.GONE);
                    // On a null or empty result the progress bar is still hidden but the adapter
                    // keeps its old data and no message is shown.
                    if(mApkList != null  &&  mApkList.size()>0){
                        listAdapter.upData(mApkList);
                        listAdapter.notifyDataSetChanged();
                    }
                }
                    break;
                
                default:
                    break;
            }
        }
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows every time the activity comes back to the foreground, so whatever the
        // adapter reads is shown fresh.
        listAdapter.notifyDataSetChanged();
    }
    
}
