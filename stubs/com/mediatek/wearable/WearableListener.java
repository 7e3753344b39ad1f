/* Stand-in for the MediaTek wearable SDK: WearableListener as its callers in this project use it. */
package com.mediatek.wearable;

public interface WearableListener {
	void onConnectChange(int oldState, int newState);
	void onDeviceChange(android.bluetooth.BluetoothDevice device);
	void onDeviceScan(android.bluetooth.BluetoothDevice device);
	void onModeSwitch(int mode);
}
