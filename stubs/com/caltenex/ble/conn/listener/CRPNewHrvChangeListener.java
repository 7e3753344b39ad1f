/* Stand-in for the CRP watch SDK: CRPNewHrvChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPNewHrvChangeListener {
	void onHistoryHrv(java.util.List p0);
	void onHrv(int p0);
	void onSupportHrv(boolean p0);
}
