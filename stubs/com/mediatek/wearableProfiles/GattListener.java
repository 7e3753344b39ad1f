/* Stand-in for the MediaTek wearable SDK: GattListener as its callers in this project use it. */
package com.mediatek.wearableProfiles;

public interface GattListener {
	void onCharacteristicChanged(android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic);
	void onCharacteristicRead(android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic, int status);
	void onCharacteristicWrite(android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic, int status);
	void onConnectionStateChange(android.bluetooth.BluetoothGatt gatt, int status, int newState);
	void onDescriptorRead(android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattDescriptor descriptor, int status);
	void onDescriptorWrite(android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattDescriptor descriptor, int status);
	void onMtuChanged(android.bluetooth.BluetoothGatt gatt, int mtu, int status);
	void onReadRemoteRssi(android.bluetooth.BluetoothGatt gatt, int rssi, int status);
	void onReliableWriteCompleted(android.bluetooth.BluetoothGatt gatt, int status);
	void onServicesDiscovered(android.bluetooth.BluetoothGatt gatt, int status);
}
