package com.obvelio.android.ble.callback;

import android.bluetooth.BluetoothDevice;

/** Data was written to the device. */
public interface f {
    void a(BluetoothDevice device, com.obvelio.android.ble.data.a data);
}
