/* Stand-in for the CRP watch SDK: CRPDevicePhysiologcalPeriodCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPDevicePhysiologcalPeriodCallback {
	void onPhysiologcalPeriod(com.caltenex.ble.conn.bean.CRPPhysiologcalPeriodInfo periodInfo);
}
