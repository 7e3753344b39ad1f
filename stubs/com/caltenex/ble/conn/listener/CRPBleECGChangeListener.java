/* Stand-in for the CRP watch SDK: CRPBleECGChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPBleECGChangeListener {
	void onCancel();
	void onECGChange(int[] p0);
	void onFail();
	void onMeasureComplete();
	void onTransCpmplete(java.util.Date p0);
}
