/* Stand-in for the CRP watch SDK: CRPBloodOxygenChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPBloodOxygenChangeListener {
	void onBloodOxygen(int p0);
	void onContinueBloodOxygen(com.caltenex.ble.conn.bean.CRPBloodOxygenInfo p0);
	void onContinueState(boolean p0);
	void onHistoryBloodOxygen(java.util.List p0);
	void onTimingMeasure(int p0);
}
