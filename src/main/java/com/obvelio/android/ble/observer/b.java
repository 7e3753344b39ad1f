package com.obvelio.android.ble.observer;

import android.bluetooth.BluetoothDevice;

/** The course of the link: connecting, connected, ready, failed, disconnecting, disconnected. */
public interface b {
    void c(BluetoothDevice device);

    void d(BluetoothDevice device);

    void a(BluetoothDevice device);

    void b(BluetoothDevice device, int reason, int status);

    void f(BluetoothDevice device);

    void a(BluetoothDevice device, int reason, int status);
}
