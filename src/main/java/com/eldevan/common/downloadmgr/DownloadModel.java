/*
 * Holds one download entry's fields together with the integer codes its list screens compare
 * against the provider's clsorder and state columns.
 */
package com.eldevan.common.downloadmgr;

public class DownloadModel {
	private static final String Tag = "DownloadModel";

	/**
	 * 1 and 11 are the clsorder values DownloadMgrUI counts for the downloading and downloaded
	 * sections.
	 */
	public static final int DOWNLOAD_STATE_UI_LABEL_DOWNLOADING_ORDER = 1;


	public static final int DOWNLOAD_STATE_UI_LABEL_DOWNLOADING = 0;
	public static final int DOWNLOAD_STATE_STARTING = 1;
	public static final int DOWNLOAD_STATE_PAUSE = 2;
	public static final int DOWNLOAD_STATE_UI_LABEL_DOWNLOADED_ORDER = 11;

	public static final int DOWNLOAD_STATE_UI_LABEL_DOWNLOADED = 10;
	public static final int DOWNLOAD_STATE_COMPLETE_OPEN = 12;
	public static final int DOWNLOAD_STATE_COMPLETE_UPDATE = 13;
	/**
	 * Has the same value, 11, as DOWNLOAD_STATE_UI_LABEL_DOWNLOADED_ORDER.
	 */
	public static final int DOWNLOAD_STATE_COMPLETE_INSTALL = 11;

	public int serverid;
	public int down_state;
	public int id;
	public String url;
	public String filepath;
	public String name;
	public String packageName;
	public String icon;
	public long filesize;
	public long progress;
	public long date;
	public int type;

	public DownloadModel() {
		// New models start in the paused state.
		down_state = DOWNLOAD_STATE_PAUSE;
		id = 0;
		url = "";
		// filepath starts as null rather than an empty string, and type defaults to 1.
		filepath = null;
		name = "";
		packageName = "";
		filesize = 0;
		progress = 0;
		date = 0;
		type = 1;

	}

}
