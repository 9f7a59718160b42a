/*
 * Stand-in for the Umeng update SDK's agent (com.umeng.update), which no registry here serves:
 * only the members that the app calls. update(Context) asks the update address given by the
 * system property "umeng.update.url" with the app key, the channel and the calling app's version
 * code, and reports the answer to the listener on the main thread. It never pops up a dialog.
 */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Update settings live in static fields, set by the setters and read by update(Context), which
 * takes the listener as it stands at the call, so a later setUpdateListener does not redirect a
 * request already in flight.
 */
public class UmengUpdateAgent {
	public static final String UPDATE_URL_PROPERTY = "umeng.update.url";
	private static String sAppkey;
	private static String sChannel;
	private static UmengUpdateListener sListener;
	private static boolean sOnlyWifi;

	public static void setDefault() {
		sAppkey = null;
		sChannel = null;
		sListener = null;
		sOnlyWifi = true;
	}

	public static void setAppkey(String appkey) {
		sAppkey = appkey;
	}

	public static void setChannel(String channel) {
		sChannel = channel;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		sOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		if (sOnlyWifi) {
			NetworkInfo info = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// When the active network is not Wi-Fi, this stub returns without calling the
			// listener, unlike the Umeng SDK, which reports status 2 to the listener in that case.
			if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
				return;
			}
		}
		final String query;
		try {
			query = "?appkey=" + URLEncoder.encode(String.valueOf(sAppkey), "UTF-8")
					+ "&channel=" + URLEncoder.encode(String.valueOf(sChannel), "UTF-8")
					+ "&version_code=" + context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			report(sListener, 3, null);
			return;
		}
		final UmengUpdateListener listener = sListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String address = System.getProperty(UPDATE_URL_PROPERTY);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(address + query)
							.openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					if (conn.getResponseCode() != 200) {
						report(listener, 3, null);
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					in.close();
					JSONObject answer = new JSONObject(out.toString("UTF-8"));
					if (!"Yes".equals(answer.getString("update"))) {
						report(listener, 1, null);
						return;
					}
					UpdateResponse response = new UpdateResponse();
					response.path = answer.getString("path");
					response.target_size = answer.getString("target_size");
					report(listener, 0, response);
				} catch (Exception e) {
					report(listener, 3, null);
				}
			}
		}).start();
	}

	private static void report(final UmengUpdateListener listener, final int status,
			final UpdateResponse response) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(status, response);
			}
		});
	}
}
