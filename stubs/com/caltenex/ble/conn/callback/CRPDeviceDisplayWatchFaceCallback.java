/* Stand-in for the CRP watch SDK: CRPDeviceDisplayWatchFaceCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPDeviceDisplayWatchFaceCallback {
	void onDisplayWatchFace(int watchFace);
}
