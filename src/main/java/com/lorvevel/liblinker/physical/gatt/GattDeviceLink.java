package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothDevice;

/**
 * A GattBase that carries a BluetoothDevice.
 */
class GattDeviceLink extends GattBase {
    private BluetoothDevice device;

    /**
     * Sets only the device and has no setter, so it stays fixed for this object.
     */
    public GattDeviceLink(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * @return the BluetoothDevice passed to the constructor
     */
    public BluetoothDevice getDevice() {
        return device;
    }
}
