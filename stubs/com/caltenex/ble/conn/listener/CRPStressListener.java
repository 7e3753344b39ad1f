/* Stand-in for the CRP watch SDK: CRPStressListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPStressListener {
	void onHistoryStressChange(java.util.List p0);
	void onStressChange(int p0);
	void onSupportStress(boolean p0);
	void onTimingStressChange(com.caltenex.ble.conn.bean.CRPTimingStressInfo p0);
	void onTimingStressStateChange(boolean p0);
}
