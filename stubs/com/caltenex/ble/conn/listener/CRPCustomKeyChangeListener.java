/* Stand-in for the CRP watch SDK: CRPCustomKeyChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPCustomKeyChangeListener {
	void onSendResult(boolean p0);
	void onSupportFeatureList(com.caltenex.ble.conn.bean.CRPCustomKeyInfo p0, java.util.List p1);
	void onSupportGameList(java.util.List p0);
	void onSupportTrainingList(java.util.List p0);
}
