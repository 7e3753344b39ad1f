package com.obvelio.android.ble.callback;

import android.bluetooth.BluetoothDevice;

/** The link's MTU changed. */
public interface i {
    void a(BluetoothDevice device, int mtu);
}
