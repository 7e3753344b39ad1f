/* Stand-in for the CRP watch SDK: CRPDeviceSupportWatchFaceCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPDeviceSupportWatchFaceCallback {
	void onSupportWatchFace(com.caltenex.ble.conn.bean.CRPSupportWatchFaceInfo watchFaceInfo);
	void onSifliSupportWatchFace(com.caltenex.ble.conn.bean.CRPSifliSupportWatchFaceInfo watchFaceInfo);
}
