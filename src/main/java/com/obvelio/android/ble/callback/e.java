package com.obvelio.android.ble.callback;

import android.bluetooth.BluetoothDevice;

/** A characteristic's value arrived from the device. */
public interface e {
    void a(BluetoothDevice device, com.obvelio.android.ble.data.a data);
}
