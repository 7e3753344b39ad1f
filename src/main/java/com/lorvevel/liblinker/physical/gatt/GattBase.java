/*
 * Shared base holding a BluetoothGatt that subclass constructors assign directly; it is null until
 * assigned.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;

class GattBase {
    protected BluetoothGatt gatt;
    public BluetoothGatt getGatt() {
        return gatt;
    }
}
