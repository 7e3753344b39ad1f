/* Stand-in for the CRP watch SDK: CRPDeviceRssiListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPDeviceRssiListener {
	void onDeviceRssi(int p0);
}
