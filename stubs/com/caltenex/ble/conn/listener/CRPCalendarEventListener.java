/* Stand-in for the CRP watch SDK: CRPCalendarEventListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPCalendarEventListener {
	void onEvent(com.caltenex.ble.conn.bean.CRPCalendarEventInfo p0);
	void onEventReminderTime(boolean p0, int p1);
	void onSupportEvent(int p0, java.util.List p1);
}
