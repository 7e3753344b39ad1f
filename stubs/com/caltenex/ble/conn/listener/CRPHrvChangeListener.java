/* Stand-in for the CRP watch SDK: CRPHrvChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPHrvChangeListener {
	void onHrvChange(com.caltenex.ble.conn.bean.CRPHrvInfo p0);
	void onMeasureCount(int p0, int p1);
	void onMeasureInterval(int p0);
	void onMeasureResult(int p0, int p1, com.caltenex.ble.conn.bean.CRPHrvInfo p2);
	void onRealRri(int p0, int p1);
}
