/*
 * Payload pairing a gatt with an MTU that GattRequest.forSetMtu has already clamped to 23–517.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;

class SetMtuRequest extends GattBase {
    private int mtu;

    public SetMtuRequest(BluetoothGatt gatt, int mtu) {
        this.gatt = gatt;
        this.mtu = mtu;
    }

    public int getMtu() {
        return mtu;
    }
}
