/*
 * Payload for a READ_CHARACTERISTIC request: the constructor puts the gatt into the inherited
 * GattBase field and keeps the characteristic, which GattRequest.forReadCharacteristic has already
 * checked for null.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

class ReadCharacteristicRequest extends GattBase {
    private BluetoothGattCharacteristic characteristic;

    public ReadCharacteristicRequest(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.characteristic = characteristic;
    }
    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }
}
