/* Stand-in for the CRP watch SDK: CRPDevicePeriodTimeCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPDevicePeriodTimeCallback {
	void onPeriodTime(int periodType, com.caltenex.ble.conn.bean.CRPPeriodTimeInfo periodTimeInfo);
}
