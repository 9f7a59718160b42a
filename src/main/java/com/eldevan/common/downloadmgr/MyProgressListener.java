package com.eldevan.common.downloadmgr;

/**
 * Download events: 1 with the percent while downloading, 11 when done, 2 when paused or failed.
 */
public interface MyProgressListener {
	/**
	 * percent carries meaning only with event 1.
	 */
	public void onProgressChange(int eventid, int percent);
}
