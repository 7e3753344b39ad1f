package com.obvelio.android.ble.callback;

import android.bluetooth.BluetoothDevice;

/** A request ended, whatever its outcome. */
public interface m {
    void a(BluetoothDevice device);
}
