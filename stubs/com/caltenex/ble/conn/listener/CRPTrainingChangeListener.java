/* Stand-in for the CRP watch SDK: CRPTrainingChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPTrainingChangeListener {
	void onHistoryTrainingChange(java.util.List p0);
	void onTrainingChange(com.caltenex.ble.conn.bean.CRPTrainingInfo p0);
}
