/*
 * Callbacks for GATT link events, which GattController delivers through GattCallbackRegistry.
 * Request errors and timeouts carry the request type as text, and the gatt can be null for a scan
 * timeout. onDeviceFound receives the scanned device's address, not its name.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface GattEventListener {
    public void onScanStopped();
    public void onConnected(BluetoothGatt gatt);
    public void onDisconnected(BluetoothGatt gatt);
    public void onServicesDiscovered(BluetoothGatt gatt, int status);
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status);
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    public void onNotificationSet(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled, int status);
    public void onRequestError(BluetoothGatt gatt, String requestType, int status);
    public void onRequestTimeout(BluetoothGatt gatt, String requestType, int timeout);
    public void onDeviceFound(String deviceName);
}
