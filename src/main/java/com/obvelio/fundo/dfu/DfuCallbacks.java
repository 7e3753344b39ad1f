package com.obvelio.fundo.dfu;

import android.bluetooth.BluetoothGattCallback;

/**
 * The GATT callbacks of an update: DfuBaseService owns the link and hands every event on to the
 * running handler's listener.
 */
public class DfuCallbacks {
    public abstract static class Listener extends BluetoothGattCallback {
    }
}
