/* Stand-in for the CRP watch SDK: CRPDeviceDisplayTimeCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPDeviceDisplayTimeCallback {
	void onDisplayTime(int displayTime);
	void onSupportAlwayOn(boolean supported);
}
