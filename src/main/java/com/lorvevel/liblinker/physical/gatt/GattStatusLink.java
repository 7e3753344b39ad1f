package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothGatt;

/**
 * A GattBase that carries a BluetoothGatt together with a status value.
 */
class GattStatusLink extends GattBase {
    private int status;

    /**
     * @param gatt the gatt object
     * @param status the status value
     */
    public GattStatusLink(BluetoothGatt gatt, int status) {
        // gatt is inherited from GattBase; status is set once here and has no setter.
        this.gatt = gatt;
        this.status = status;
    }

    /**
     * Get the status value.
     * @return the status value
     */
    public int getStatus() {
        return status;
    }

}
