/*
 * Payload for a SET_NOTIFICATION request. It holds the inherited gatt, a characteristic that
 * GattRequest.forSetNotification has checked for null, and whether notifications are to be turned
 * on or off.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

class SetNotificationRequest extends GattBase {
    private BluetoothGattCharacteristic characteristic;
    private boolean enable;

    public SetNotificationRequest(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enable) {
        this.gatt = gatt;
        this.characteristic = characteristic;
        this.enable = enable;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public boolean isEnabled() {
        return enable;
    }
}
