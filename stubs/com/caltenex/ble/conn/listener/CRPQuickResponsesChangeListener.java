/* Stand-in for the CRP watch SDK: CRPQuickResponsesChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPQuickResponsesChangeListener {
	void onQuickResponsesCount(com.caltenex.ble.conn.bean.CRPQuickResponsesCountInfo p0);
	void onQuickResponsesDetail(com.caltenex.ble.conn.bean.CRPQuickResponsesDetailInfo p0);
	void onSendSms(java.lang.String p0);
}
