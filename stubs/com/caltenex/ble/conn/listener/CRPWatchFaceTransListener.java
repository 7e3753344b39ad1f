/* Stand-in for the CRP watch SDK: CRPWatchFaceTransListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPWatchFaceTransListener {
	void onInstallStateChange(boolean p0);
}
