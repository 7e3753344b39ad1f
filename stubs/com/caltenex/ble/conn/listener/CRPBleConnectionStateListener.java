/* Stand-in for the CRP watch SDK: CRPBleConnectionStateListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPBleConnectionStateListener {
	void onConnectionStateChange(int p0);
}
