/* Stand-in for the CRP watch SDK: CRPDeviceMaxHeartRateCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPDeviceMaxHeartRateCallback {
	void onHeartRate(int heartRate, boolean enabled);
}
