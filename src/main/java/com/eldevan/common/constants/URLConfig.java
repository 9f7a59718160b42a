/*
 * Builds server URLs for the app. sTest picks which base address getServer returns, and most
 * getters append a path constant to that base. Each static field is set once when the class loads.
 * This means the external storage paths and the URL_QUESTION constants keep the values they had
 * then, while the getters read sTest on every call.
 */
package com.eldevan.common.constants;

import android.os.Environment;

public class URLConfig {
	/**
	 * Read once at class load, so a storage root that changes later is not reflected here or in
	 * APP_MAIN_PATH.
	 */
	public static String SDCARD_DIRECTORY = Environment
			.getExternalStorageDirectory().toString();
	public static String APP_MAIN_PATH = SDCARD_DIRECTORY
			+ "/ruyiui/huijiakk/";

	/**
	 * Public and mutable. Changing it at runtime changes every getServer-based URL built
	 * afterwards.
	 */
	public static boolean sTest = true;
	
	
	public static String getServer(){
		return sTest ? SERVER_TEST:SERVER_RELEASE;
	}
	
	public static String SERVER_TEST  ="http://tmarket.appstore.example";
	public static String SERVER_RELEASE  ="http://market.appstore.example";
	public static String APPDOWNLOAD = "/index.php/Mobile/Apk/getApkJson?packageName=";
	
	/*获取Url*/
	public static String getAppDownloadUrl(String packageName){
		return getServer()+ APPDOWNLOAD+packageName;
	}
	public static String URL_DOWN = "/index.php/Public/uploads/";
	public static String URL_DOWN_UPLOADS = "/Public/uploads/";
	
	/*获取图标下载地址*/
	public static String getIconDownloadUrl(){
		return getServer()+ URL_DOWN_UPLOADS;
	}
	
	/*Apk 下载地址*/
	public static String getAppDownloadUrl(){
		return getServer()+ URL_DOWN_UPLOADS;
	}
	
	public static String URL_RECOMMEND = "/index.php/Mobile/Apk/getRecommend";
	public static String getRecommandUrl(){
		return getServer()+ URL_RECOMMEND;
	}
	
	
	public static String URL_HEALTH_RANKING = "/index.php/mobile/Healthcenter/getHealthIndexPercentage";
	public static String getHealthRankingUrl(){
		return getServer()+ URL_HEALTH_RANKING;
	}
	
	public static String URL_AGREEMENTURI = "http://www.appstore.example/userservice.htm";
	
	
	/**
	 * Fixed to SERVER_TEST's value at class initialization, so neither sTest nor a later change to
	 * SERVER_TEST affects these four constants.
	 */
	public static final String URL_QUESTION_ROOT = SERVER_TEST + "/index.php/Mobile/Speach/speach/";
	public static final String URL_QUESTIONBYTYPE_ROOT = SERVER_TEST + "/index.php/Mobile/Speach/getQuestionByType";
	public static final String URL_CHECKREPLY_ROOT = SERVER_TEST + "/index.php/Mobile/Speach/checkReply";
	public static final String URL_CHECKANSWER = SERVER_TEST + "/index.php/Mobile/Speach/checkAnswer";
	
	
	public static final String URL_APK_DOWN = "mobile/Download/get?ptype=2&url=";
	public static final String URL_WALLPAPER_DOWN = "mobile/Download/get?ptype=4&url=";
	public static final String URL_THEME_DOWN = "mobile/Download/get?ptype=3&url=";
	public static final String URL_MANUALS = "/manuals/";
	public static final String URL_ROOT = "/index.php/";

	public static String NEW_URL_DOWNLOAD = "Mobile/Download/get?ptype=";
	public static String ITEM_URL = "&url=";
	public static String ITEM_PRODUCTID = "&productId=";
	
	/** 获取下载APP地址 */
	public static String getApkDownUrl(){
		// URL_ROOT ends with "/" and URL_APK_DOWN has no leading slash, giving e.g.
		// "<server>/index.php/mobile/Download/get?ptype=2&url=".
		return getServer() + URL_ROOT+URL_APK_DOWN;
	}
	
	/** 获取下载壁纸地址 */
	public static String getWallpaperUrl(){
		return getServer()+ URL_ROOT+URL_WALLPAPER_DOWN;
	}
	
	/** 获取下载主题地址 */
	public static String getThemeUrl(){
		return getServer() + URL_ROOT+URL_THEME_DOWN;
	}
	
	/**
	 * The host is written out here, so this URL does not follow sTest.
	 */
	public static String getManualsUrl(){
		return "http://market.appstore.example"+ URL_MANUALS;
	}
	
	public static String getWeatherUrl(){
		// Both branches hold the same address, so the result is the same for either value of
		// sTest.
		return sTest? "http://weather.appstore.example/getWeatherInfo.php": "http://weather.appstore.example/getWeatherInfo.php";
	}
	
	
	public static String getParentDownload(int type_id, String url, int product_id){
		StringBuffer sb = new StringBuffer();
		// For example, getParentDownload(2, "a.apk", 7) gives server +
		// "/index.php/Mobile/Download/get?ptype=2&productId=7&url=a.apk". The url argument is
		// appended exactly as passed.
		sb.append(getServer()).append(URL_ROOT).append(NEW_URL_DOWNLOAD).append(type_id).append(ITEM_PRODUCTID).append(product_id).append(ITEM_URL).append(url);
		return sb.toString();
	}
	
	public static final String URL_GAMES = "/index.php/Mobile/Apk/getApk?catid=5";
	public static String getGamesUrl(){
		return getServer() + URL_GAMES;
	}

}
