/* Stand-in for the CRP watch SDK: CRPDeviceBatteryListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPDeviceBatteryListener {
	void onDeviceBattery(int p0);
	void onSubscribe(boolean p0);
}
