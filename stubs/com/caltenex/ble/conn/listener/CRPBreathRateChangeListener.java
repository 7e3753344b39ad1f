/* Stand-in for the CRP watch SDK: CRPBreathRateChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPBreathRateChangeListener {
	void onBreathRate(int p0);
	void onHistoryBreathRate(java.util.List p0);
	void onTimingBreathRate(com.caltenex.ble.conn.bean.CRPBreathRateInfo p0);
	void onTimingBreathRateState(boolean p0);
}
