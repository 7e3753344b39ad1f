/* Stand-in for the CRP watch SDK: CRPSleepChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPSleepChangeListener {
	void onHistorySleepChange(com.caltenex.ble.conn.type.CRPHistoryDay p0, com.caltenex.ble.conn.bean.CRPSleepInfo p1);
	void onSleepChange(com.caltenex.ble.conn.bean.CRPSleepInfo p0);
}
