/* Stand-in for the CRP watch SDK: CRPAlarmCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPAlarmCallback {
	void onAlarmList(java.util.List alarms);
	void onNewAlarmList(java.util.List alarms);
}
