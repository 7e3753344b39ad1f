/* Stand-in for the CRP watch SDK: CRPDeviceDrinkWaterPeriodCallback as its callers in this project use it. */
package com.caltenex.ble.conn.callback;

public interface CRPDeviceDrinkWaterPeriodCallback {
	void onDrinkWaterPeriod(com.caltenex.ble.conn.bean.CRPDrinkWaterPeriodInfo drinkWaterPeriodInfo);
}
