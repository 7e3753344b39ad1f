/*
 * Bonding events reach the implementer as calls naming only the device concerned.
 */
package com.obvelio.android.ble.observer;

import android.bluetooth.BluetoothDevice;

/** Bonding: required, bonded, failed. */
public interface a {
    void e(BluetoothDevice device);

    void g(BluetoothDevice device);

    void b(BluetoothDevice device);
}
