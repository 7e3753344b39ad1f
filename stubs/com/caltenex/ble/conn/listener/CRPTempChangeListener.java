/* Stand-in for the CRP watch SDK: CRPTempChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPTempChangeListener {
	void onContinueState(boolean p0);
	void onContinueTemp(com.caltenex.ble.conn.bean.CRPTempInfo p0);
	void onMeasureState(boolean p0);
	void onMeasureTemp(float p0);
}
