/* Stand-in for the CRP watch SDK: CRPBatterySavingChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPBatterySavingChangeListener {
	void onBatterSaving(boolean p0);
}
