/* Stand-in for the zjw bracelet SDK: ScannerListener as its callers in this project use it. */
package com.zjw.zhbraceletsdk.linstener;

public interface ScannerListener {
	void onScan(com.zjw.zhbraceletsdk.bean.BleDeviceWrapper wrapper);
}
