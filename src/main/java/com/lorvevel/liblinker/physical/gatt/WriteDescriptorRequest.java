/*
 * Holds what a descriptor write needs: the BluetoothGatt (kept in GattBase's gatt field), the
 * characteristic, the descriptor's UUID and the value. It only hands these back and writes nothing
 * itself.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

class WriteDescriptorRequest extends GattBase {
    private BluetoothGattCharacteristic characteristic;
    private UUID descriptorUuid;
    private byte[] value;
    public WriteDescriptorRequest(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, UUID descriptorUuid, byte[] value) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.descriptorUuid = descriptorUuid;
        // The array is kept as given, so the caller's later changes show through getValue.
        this.value = value;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public UUID getDescriptorUuid() {
        return descriptorUuid;
    }

    public byte[] getValue() {
        return value;
    }
}
