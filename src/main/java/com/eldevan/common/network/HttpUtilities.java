/*
 * Answers connectivity questions from ConnectivityManager's active network, counting it only while
 * it reports itself connected. isNetworkConnected and isNetworkAvailable always give the same
 * answer.
 */
package com.eldevan.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the phone, read from the active network.
 */
public class HttpUtilities {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as none, so every query below
		// returns false for it.
		return (info != null && info.isConnected()) ? info : null;
	}

	public static boolean isNetworkAvailable(Context context) {
		return getActiveNetwork(context) != null;
	}

	public static boolean isNetworkConnected(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isNetworkWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNetworkGprs(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
