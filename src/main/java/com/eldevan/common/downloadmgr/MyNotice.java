/*
 * Keeps one ongoing download notification under a fixed id and rewrites it as the set of
 * downloading app names changes. addNotice and removeNotice maintain mAppNameList: with exactly
 * one name they leave the notification alone so updateNoticeProgress can draw the custom progress
 * layout, with several they post a title and text summary naming every app, and when the list
 * empties the notification is cancelled. The list-changing and posting methods are synchronized on
 * the instance, so calls from different threads do not interleave.
 */
package com.eldevan.common.downloadmgr;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.eldevan.common.R;
import com.eldevan.common.downloadmgr.tool.DownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class MyNotice {

	public static final int apk_mode = 0;
	public static final int download_mode = 4;

	private Context mContext;
	private Notification notif;
	private PendingIntent contentIntent;

	/**
	 * Every post and cancel uses this one id, so each notify replaces the previous notification.
	 */
	private final int NOTIFICATION_ID = 0;
	private NotificationManager mNotificationManager;
	public String mStrAppsDownloading;
	private List<String> mAppNameList = new ArrayList<String>();
	private RemoteViews mRemoteView;

	public MyNotice(Context ctx) {
		mContext = ctx;
		mNotificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notif = new Notification();
		notif.icon = R.drawable.setting_icon_download;
		// As an ongoing event the notification cannot be swiped away; only cancel removes it.
		notif.flags = Notification.FLAG_SHOW_LIGHTS
				| Notification.FLAG_ONGOING_EVENT;
		// The tap intent opening DownloadMgrUI is attached only when this package check passes;
		// otherwise contentIntent stays null and every later setLatestEventInfo sets a null
		// content intent.
		boolean isInstalled = DownloadUtils.isPackageInstalled(mContext,
				"com.calnonor.qlauncher");
		if (isInstalled) {
			Intent i = new Intent(mContext,DownloadMgrUI.class);
			i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			contentIntent = PendingIntent.getActivity(ctx, 0, i, 0);
			notif.contentIntent = contentIntent;
		}


		mRemoteView = new RemoteViews(mContext.getApplicationContext().getPackageName(),
				R.layout.notification_progress);
		mStrAppsDownloading = mContext
				.getString(R.string.notif_FewAppsDownloading);
	}

	public synchronized void updateNoticeProgress(int progress, int speed) {
		// Progress is drawn only while exactly one app is listed; e.g. progress 42 and speed 120
		// show name-42%, 120K/s and a bar at 42 of 100. With zero or several apps the call does
		// nothing.
		if (mAppNameList.size() == 1) {
			String name = mAppNameList.get(0);
			notif.contentView = mRemoteView;
			notif.contentView.setProgressBar(R.id.notice_pBar, 100,
					progress, false);
			notif.contentView.setTextViewText(R.id.notice_appName, name + "-"
					+ progress + "%");
			notif.contentView.setTextViewText(R.id.downloadSpeed, speed
					+ "K/s");
			mNotificationManager.notify(NOTIFICATION_ID, notif);
		} else {
			return;
		}
	}

	public synchronized void addNotice(String appName) {
		mAppNameList.add(appName);

		String titleString = "";
		String appsString = "";
		int size = mAppNameList.size();

		// A single name posts nothing here; the first updateNoticeProgress call makes it visible.
		if (size == 1) {
			return;
		} else if (size > 1) {
			// Example: names A, B, C give a title of " 3" followed by the resource text and a body
			// of A、B、C.
			titleString = " " + size + mStrAppsDownloading;
			appsString = mAppNameList.get(0);

			for (int i = 1; i < size; i++) {
				appsString += "、" + mAppNameList.get(i);
			}

		}
		setLatestEventInfo(mContext, titleString, appsString,
				contentIntent);
		notif.when = System.currentTimeMillis();
		mNotificationManager.notify(NOTIFICATION_ID, notif);

	}

	public synchronized void removeNotice(String appName) {
		// Removes only the first matching name, so a name added twice stays listed once.
		mAppNameList.remove(appName);

		String titleString = "";
		String appsString = "";
		int size = mAppNameList.size();
		if (size > 0) {
			// Dropping to one name returns without posting, so the summary stays until the next
			// progress update redraws it with the custom layout.
			if (size == 1) {
				return;
			} else if (size > 1) {
				titleString = " " + size + mStrAppsDownloading;
				appsString = mAppNameList.get(0);

				for (int i = 1; i < size; i++) {
					appsString += "、" + mAppNameList.get(i);
				}

			}
			setLatestEventInfo(mContext, titleString, appsString,
					contentIntent);
			notif.when = System.currentTimeMillis();
			mNotificationManager.notify(NOTIFICATION_ID, notif);
		} else {
			mNotificationManager.cancel(NOTIFICATION_ID);
		}

	}

	public synchronized void Update(String contentTitle, String contentText) {
		setLatestEventInfo(mContext, contentTitle, contentText,
				contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, notif);
	}

	/**
	 * Stands for Notification.setLatestEventInfo, which the platform no longer has: the title, the
	 * text and the content intent shown by the standard notification layout.
	 */
	private void setLatestEventInfo(Context context, CharSequence title, CharSequence text,
			PendingIntent intent) {
		// Clearing contentView switches the notification from the progress layout back to the
		// standard title and text layout.
		notif.contentView = null;
		notif.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		notif.extras.putCharSequence(Notification.EXTRA_TEXT, text);
		notif.contentIntent = intent;
	}

	/**
	 * Removes the notification but leaves mAppNameList unchanged, so a later addNotice still
	 * counts the earlier names.
	 */
	public void cancelNoticeDownload() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

}
