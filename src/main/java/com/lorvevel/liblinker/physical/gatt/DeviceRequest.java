/*
 * Holds one BluetoothDevice set at construction; its constructor leaves the inherited GattBase
 * gatt field null.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothDevice;

class DeviceRequest extends GattBase {
    private BluetoothDevice device;

    public DeviceRequest(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
