/* Stand-in for the CRP watch SDK: CRPScanCallback as its callers in this project use it. */
package com.caltenex.ble.scan.callback;

public interface CRPScanCallback {
	void onScanning(com.caltenex.ble.scan.bean.CRPScanDevice p0);
	void onScanComplete(java.util.List p0);
}
