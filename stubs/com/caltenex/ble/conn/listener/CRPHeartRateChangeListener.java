/* Stand-in for the CRP watch SDK: CRPHeartRateChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPHeartRateChangeListener {
	void on24HourMeasureResult(com.caltenex.ble.conn.bean.CRPHeartRateInfo p0);
	void onHistoryHeartRate(java.util.List p0);
	void onMeasureComplete(com.caltenex.ble.conn.type.CRPHistoryDynamicRateType p0, com.caltenex.ble.conn.bean.CRPHeartRateInfo p1);
	void onMeasuring(int p0);
	void onMovementMeasureResult(java.util.List p0);
	void onOnceMeasureComplete(int p0);
}
