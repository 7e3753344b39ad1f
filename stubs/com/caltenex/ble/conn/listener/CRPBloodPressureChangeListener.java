/* Stand-in for the CRP watch SDK: CRPBloodPressureChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPBloodPressureChangeListener {
	void onBloodPressureChange(int p0, int p1);
	void onContinueBloodPressure(com.caltenex.ble.conn.bean.CRPBloodPressureInfo p0);
	void onContinueState(boolean p0);
	void onHistoryBloodPressure(java.util.List p0);
}
