/*
 * Payload for a WRITE_CHARACTERISTIC request: the gatt, a characteristic already checked for null
 * by GattRequest.forWriteCharacteristic, and the bytes to write.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

class WriteCharacteristicRequest extends GattBase {
    private BluetoothGattCharacteristic characteristic;
    /**
     * Kept by reference and not copied, so later changes to the caller's array show through
     * getValue.
     */
    private byte[] value;
    public WriteCharacteristicRequest(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.value = value;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public byte[] getValue() {
        return value;
    }
}
