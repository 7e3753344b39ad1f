/* Stand-in for the CRP watch SDK: CRPSleepActionChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPSleepActionChangeListener {
	void onSleepActionChange(com.caltenex.ble.conn.bean.CRPSleepActionInfo p0);
}
