/*
 * Called by a request's complete(), before its ended callback, with the manager's device.
 */
package com.obvelio.android.ble.callback;

import android.bluetooth.BluetoothDevice;

/** A request completed. */
public interface b {
    void a(BluetoothDevice device);
}
