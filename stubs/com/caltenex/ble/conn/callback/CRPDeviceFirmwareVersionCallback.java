/* Stand-in for the CRP watch SDK: CRPDeviceFirmwareVersionCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPDeviceFirmwareVersionCallback {
	void onDeviceFirmwareVersion(java.lang.String version);
}
