/*
 * Stand-in for the Umeng app-update SDK (not served by any registry): the callback that hears
 * the result of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	/** updateStatus: 0 a newer version, 1 none, 2 no Wi-Fi, 3 time-out. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
