/* Stand-in for the MediaTek wearable SDK: DeviceInfoListener as its callers in this project use it. */
package com.mediatek.wearable;

public interface DeviceInfoListener {
	void notifyDeviceInfo(com.mediatek.wearable.DeviceInfo p0);
}
