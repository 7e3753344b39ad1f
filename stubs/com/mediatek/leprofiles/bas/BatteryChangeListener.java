/* Stand-in for the MediaTek wearable SDK: BatteryChangeListener as its callers in this project use it. */
package com.mediatek.leprofiles.bas;

public interface BatteryChangeListener {
	void onBatteryValueChanged(int p0, boolean p1);
}
