/* Stand-in for the CRP watch SDK: CRPBleFirmwareUpgradeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPBleFirmwareUpgradeListener {
	void onError(int p0, java.lang.String p1);
	void onFirmwareDownloadComplete();
	void onFirmwareDownloadStarting();
	void onUpgradeAborted();
	void onUpgradeCompleted();
	void onUpgradeProgressChanged(int p0, float p1);
	void onUpgradeProgressStarting(boolean p0);
}
