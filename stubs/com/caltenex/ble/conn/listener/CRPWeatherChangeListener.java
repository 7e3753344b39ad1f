/* Stand-in for the CRP watch SDK: CRPWeatherChangeListener as its callers in this project use it. */
package com.caltenex.ble.conn.listener;

public interface CRPWeatherChangeListener {
	void onTempUnitChange(int p0);
	void onUpdateWeather();
}
