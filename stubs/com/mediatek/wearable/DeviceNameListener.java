/* Stand-in for the MediaTek wearable SDK: DeviceNameListener as its callers in this project use it. */
package com.mediatek.wearable;

public interface DeviceNameListener {
	void notifyDeviceName(java.lang.String p0);
}
