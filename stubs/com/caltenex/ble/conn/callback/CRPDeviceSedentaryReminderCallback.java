/* Stand-in for the CRP watch SDK: CRPDeviceSedentaryReminderCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPDeviceSedentaryReminderCallback {
	void onSedentaryReminder(boolean enabled);
}
