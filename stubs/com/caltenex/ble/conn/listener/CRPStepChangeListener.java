/* Stand-in for the CRP watch SDK: CRPStepChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPStepChangeListener {
	void onHistoryStepChange(com.caltenex.ble.conn.type.CRPHistoryDay p0, com.caltenex.ble.conn.bean.CRPStepInfo p1);
	void onStepChange(com.caltenex.ble.conn.bean.CRPStepInfo p0);
}
