/* Stand-in for the CRP watch SDK: CRPDeviceTimingMeasureHeartRateCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPDeviceTimingMeasureHeartRateCallback {
	void onTimingMeasure(int interval);
}
