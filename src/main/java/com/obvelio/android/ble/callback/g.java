package com.obvelio.android.ble.callback;

import android.bluetooth.BluetoothDevice;

/** A request failed with a GATT status or one of the manager's negative codes. */
public interface g {
    void a(BluetoothDevice device, int status);
}
