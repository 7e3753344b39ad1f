/* Stand-in for the MediaTek wearable SDK: DeviceInfo as its callers in this project use it. */
package com.mediatek.wearable;

public class DeviceInfo {
}
