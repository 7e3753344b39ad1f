/* Stand-in for the CRP watch SDK: CRPDeviceDfuAddressCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPDeviceDfuAddressCallback {
	void onAddress(java.lang.String address);
}
