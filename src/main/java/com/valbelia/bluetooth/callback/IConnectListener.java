package com.valbelia.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;

/**
 * What the SDK tells the app about scanning and the watch link: scanned watches, link state,
 * the connected watch and the raw frames it sends.
 */
public interface IConnectListener {
    void onCommand_d2a(byte[] data);

    void onConnectDevice(BluetoothDevice device);

    void onConnectState(int state, int reason);

    void onScanDevice(BluetoothLeDevice device);
}
