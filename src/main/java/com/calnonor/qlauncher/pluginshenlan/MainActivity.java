/*
 * Shows a two-page swipeable preview of this theme with a dot indicator, plus four buttons that
 * apply the theme, share it, open a web page, or open a theme screen in another app. onCreate
 * builds the screen in a fixed order because later steps read fields that earlier steps set.
 * onResume relabels the apply button each time the activity comes to the front, based on whether
 * the launcher package is installed. onClick either sends a broadcast, starts an activity, or
 * falls back to launchApp, whose not-installed branch shows a download dialog.
 */
package com.calnonor.qlauncher.pluginshenlan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldevan.common.widget.CommonDownloadDialog;
import com.eldevan.common.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener{
	private TopBarView mTitleLayoutView; 
	private ViewPager mViewPager;
	private LinearLayout viewGroupDots;
	private TextView mApply,mShare,mBuy,mMore;
	private View mView1,mView2;
	private ImageView mRendering1,mRendering2;
	private List<View> itemViews;
	/**
	 * Preview images in page order: index 0 fills the first page and index 1 the second.
	 */
	int ResourcesID[]={ R.drawable.preview2,R.drawable.preview1};
	/**
	 * Filled by initDot with one entry per page; onPageSelected indexes it by page position, so
	 * its length must match itemViews.
	 */
	private ImageView[] dots; //引导视图
	private LinearLayout.LayoutParams mParams;
	private int mWidth, mHeight;
	LayoutInflater inflater ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // This must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
        // Order matters: initView sets the inflater and the pager, initPreviewSize builds mParams,
        // and initViewPager needs both. initDot sizes its array from the itemViews list that
        // initViewPager creates.
        initView();
        initTitle();
        initPreviewSize();
        initViewPager();
        initDot();
	}
    @Override
    protected void onResume() {
    	super.onResume();
    	// The check runs on every resume, not just in onCreate, so the label updates after the
    	// user installs or removes the launcher and comes back.
    	if(getInstalledState("com.calnonor.qlauncher")){
            mApply.setText(getString(R.string.apply_theme));			    		
    	}else{
    		mApply.setText(getString(R.string.appdownload_ruyi_launcher));
    	}
    }
    
	private void initView(){
		inflater = (LayoutInflater) getSystemService(
                              Context.LAYOUT_INFLATER_SERVICE);
		
		mApply = (TextView) findViewById(R.id.apply);
		mApply.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		viewGroupDots = (LinearLayout) findViewById(R.id.viewGroupDots);

		mShare = (TextView) findViewById(R.id.share);
		mShare.setOnClickListener(this);
		
		mBuy = (TextView) findViewById(R.id.buy);
		mBuy.setOnClickListener(this);
		
		mMore = (TextView) findViewById(R.id.more);
		mMore.setOnClickListener(this);
		
		
	}

	private void initPreviewSize(){
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		// Height is 58% of the display height, and width is 56% of that height; for example, a
		// 1280-pixel display gives 742 by 415 after truncation.
		mHeight = (int) (display.getHeight() * 0.58);
		mWidth = (int) (mHeight * 0.56);
        // One params object is shared by both preview images.
        mParams = new LinearLayout.LayoutParams(mWidth,mHeight);
	}
	
	private void initTitle(){
		mTitleLayoutView = (TopBarView) findViewById(R.id.titleView);
		
		mTitleLayoutView.setTitleSize();
		mTitleLayoutView.setOptionLayoutVisible(false);
		mTitleLayoutView.setTitle(getString(R.string.app_name));
		
		// Cancel on the top bar closes this activity.
		mTitleLayoutView.setOnCancelListener(new TopBarView.OnCancelClickListener() {
			
			@Override
			public void onCancelClickListener() {
				finish();
			}
		});		
	}
	
    private void initViewPager(){
        itemViews = new ArrayList<View>();
        // Both pages inflate the same layout with no parent, so the image size comes from mParams
        // and not from a parent layout.
        mView1 = inflater.inflate(R.layout.rendering, null);
        mView2 = inflater.inflate(R.layout.rendering, null);
        mRendering1 = (ImageView) mView1.findViewById(R.id.rendering);
        mRendering1.setBackgroundResource(ResourcesID[0]);
        mRendering1.setLayoutParams(mParams);
        mRendering2 = (ImageView) mView2.findViewById(R.id.rendering);
        mRendering2.setBackgroundResource(ResourcesID[1]);
        mRendering2.setLayoutParams(mParams);
        itemViews.add(mView1);
        itemViews.add(mView2);
        mViewPager.setAdapter(adapter);//设置适配器
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }
    

    /**
     * The adapter is created when the activity is constructed, but getCount reads itemViews, which
     * exists only after initViewPager runs.
     */
    PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return itemViews.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }
    
        // This only detaches the view; itemViews keeps it, so a later instantiateItem re-adds the
        // same instance.
        @Override
        public void destroyItem(View container, int position,Object object) {
            ((ViewPager) container).removeView(itemViews.get(position));

        }
    
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(itemViews.get(position), 0);
    
            return itemViews.get(position);
        }
    };
    
    private void initDot(){

        if (viewGroupDots != null) {
            viewGroupDots.removeAllViews();
        }
 
        dots = new ImageView[itemViews.size()];
 
        int dotSize = (int)getResources().getDimension(
                                                                        R.dimen.news_dot_size);
 
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            dotSize, dotSize);
 
        // Margins are raw pixels, not scaled by density.
        params.setMargins(4, 3, 4, 3);

        for (int i = 0; i < itemViews.size(); i++) {
 
            ImageView view = new ImageView(this);

            view.setLayoutParams(params);

            dots[i] = view;
 
            dots[i].setTag(i);

            // The first dot starts highlighted to match the pager's initial page 0.
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.newscenter_dotc);
            } else {
                dots[i].setBackgroundResource(R.drawable.newscenter_dotn);
            }

            viewGroupDots.addView(dots[i]);
        }
    }
    
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }
 
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
 
        @SuppressWarnings("deprecation")
        @Override
        public void onPageSelected(int position) {
            // Each pass re-marks the selected dot and clears any other. For position 1 of 2, dot 0
            // ends up normal and dot 1 current.
            for (int i = 0; i < dots.length; i++) {
                dots[position].setBackgroundResource(R.drawable.newscenter_dotc);
                if (position != i) {
                    dots[i].setBackgroundResource(R.drawable.newscenter_dotn);
                }				
            }

        }
    };
    /**
     * Action and extra keys that onClick uses to broadcast an apply request carrying this
     * package's name.
     */
    public static String ACTION_THEME_CHANGED = "com.calnonor.launcher.theme.changed";
    public static String ACTION_THEME_DEFAULT = "com.calnonor.launcher.theme.default";
    /**
     * getDownloadAppInfo compares against this to pick the download tip text.
     */
    public static String PN_PARENTSCREET = "com.eldevan.market";
    public static final String KEY_PACKAGENAME = "key_packagename";
    public static final String KEY_OPERATION = "key_operation";
    public static final int THEME_OPERATION_APPLYED = 3;

    @SuppressLint("InlinedApi")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.apply:
	          // If the launcher is missing, launchApp finds it not installed and shows the
	          // download dialog.
	          if(getInstalledState("com.calnonor.qlauncher")){
	   			Intent intentTheme = new Intent(ACTION_THEME_CHANGED);
	   			intentTheme.putExtra(KEY_PACKAGENAME, getPackageName());
	   			intentTheme.putExtra(KEY_OPERATION, THEME_OPERATION_APPLYED);
	  		    sendBroadcast(intentTheme);			    		
	          }else{
	       	   launchApp("com.calnonor.qlauncher");
	          }
			break;
		case R.id.share:
	  		Intent intentShare = new Intent(Intent.ACTION_SEND);
	   		intentShare.setType("text/plain");
	   		// The new-task flag is added to the share intent before it is wrapped in the chooser.
	   		intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	   		intentShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content_for_launcher));
	   		startActivity(Intent.createChooser(intentShare, getString(R.string.share)));
			break;
		case R.id.buy:
	  		Intent intentBuy = new Intent();
	   		intentBuy.setAction(Intent.ACTION_VIEW);
	   		intentBuy.setData(Uri.parse("http://shop.example/buyphone.php"));
	   		startActivity(intentBuy);
			break;
		case R.id.more:
			ComponentName theme = new ComponentName("com.eldevan.market", "com.eldevan.market.theme.ThemeActivity");	
			if(getInstalledState("com.eldevan.market")){
				Intent intentW = new Intent();
				// Together with the new-task flag, clear-task empties the target's existing task
				// before starting the theme screen.
				intentW.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK); 
				intentW.setComponent(theme);
				startActivity(intentW);
			}else{
				launchApp("com.eldevan.market");
			}
			break;
		}		
	}
	
	/**
	 * Returns true only when the package manager finds the package. A null or empty name returns
	 * false without a query, and NameNotFoundException also gives false.
	 */
	public boolean getInstalledState(String packageName){
		boolean hadInstalled = false;
	    if((packageName == null) || (packageName.length() == 0))
	    	hadInstalled = false;
	    else{
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			    if(packageInfo == null)
			    	hadInstalled = false;
			    else
			    	hadInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				hadInstalled = false;
			}
	   }
	   return hadInstalled;
	}
	
	public void launchApp(String pn){
		// For an installed package with no launch intent, nothing happens. Any exception while
		// starting it is only printed.
		if(getInstalledState(pn)){
			try {
				Intent intent = this.getPackageManager().getLaunchIntentForPackage(pn);
				if(intent != null){
					intent.setAction(Intent.ACTION_MAIN);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}else{
			CommonDownloadDialog appDlg = new CommonDownloadDialog(this,pn);
			appDlg.setTipStr(getDownloadAppInfo(pn));
			appDlg.show();
		}
	}
	
	/**
	 * Returns tip text for the launcher package and PN_PARENTSCREET only. Any other name yields
	 * null.
	 */
	private String getDownloadAppInfo(String packageName){
		String appInfo = null;
		if(packageName.equals("com.calnonor.qlauncher"))
			appInfo = getResources().getString(R.string.appdownload_info_ruyilauncher);
		else if(packageName.equals(MainActivity.PN_PARENTSCREET))
			appInfo = getResources().getString(R.string.appdownload_info_parentscreet);
		
		return appInfo;
	}
}
