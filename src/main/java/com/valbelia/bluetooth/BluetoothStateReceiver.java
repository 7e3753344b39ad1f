package com.valbelia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Drops the watch link when Bluetooth is turned off, so the listeners hear the watch is gone.
 */
class BluetoothStateReceiver extends BroadcastReceiver {
    private final BluetoothHelper helper;

    BluetoothStateReceiver(Context context, BluetoothHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
            helper.disconnect(null, false);
        }
    }
}
