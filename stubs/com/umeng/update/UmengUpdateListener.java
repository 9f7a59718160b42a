/*
 * Stand-in for the Umeng update SDK's listener (com.umeng.update), which no registry here serves:
 * only the member that the app calls.
 */
package com.umeng.update;

public interface UmengUpdateListener {
	/**
	 * @param updateStatus 0 a newer version is offered, 1 none is, 3 no answer or a failure
	 */
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
