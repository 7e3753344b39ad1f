/*
 * Base for Bluetooth event callbacks; every method body is empty, so a subclass overrides only the
 * events it handles.
 */
package com.caltenex.listener;

import com.realsil.sdk.core.bluetooth.connection.BluetoothClient;

public abstract class BluetoothListener {


    public void onStatusChanged(int status) {

    }

    public void onConnectionChanged(BluetoothClient bluetoothClient, boolean isConnected, int status) {

    }

    public void onDataWritten(BluetoothClient bluetoothClient, byte[] data) {

    }

    public void onDataReceived(byte[] data) {

    }

}
