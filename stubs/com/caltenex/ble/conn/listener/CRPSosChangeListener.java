/* Stand-in for the CRP watch SDK: CRPSosChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPSosChangeListener {
	void onSos();
}
