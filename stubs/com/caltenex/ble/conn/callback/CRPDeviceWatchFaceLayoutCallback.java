/* Stand-in for the CRP watch SDK: CRPDeviceWatchFaceLayoutCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPDeviceWatchFaceLayoutCallback {
	void onWatchFaceLayoutChange(com.caltenex.ble.conn.bean.CRPWatchFaceLayoutInfo layoutInfo);
}
