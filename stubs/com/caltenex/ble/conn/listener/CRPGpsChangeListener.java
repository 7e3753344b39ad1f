/* Stand-in for the CRP watch SDK: CRPGpsChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPGpsChangeListener {
	void onGpsPathChange(com.caltenex.ble.conn.bean.CRPGpsPathInfo p0);
	void onHistoryGpsPathChange(java.util.List p0);
	void onLocationChanged(com.caltenex.ble.conn.bean.CRPGpsPathInfo.Location p0);
	void onUpdateEpoChange(com.caltenex.ble.conn.type.CRPEpoType p0);
}
