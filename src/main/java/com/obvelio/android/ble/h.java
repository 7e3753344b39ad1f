package com.obvelio.android.ble;

import android.bluetooth.BluetoothDevice;

/**
 * A request to connect to a device: whether to connect when it comes in range (b), how many more
 * attempts after a failure (c), and the time the link may take (d).
 */
public class h extends b.Request<h> {
    final BluetoothDevice device;
    boolean autoConnect;
    int retries;
    int attempt;
    boolean cancelled;

    h(b manager, BluetoothDevice device) {
        manager.super();
        this.device = device;
    }

    public h b(boolean autoConnect) {
        this.autoConnect = autoConnect;
        return this;
    }

    public h c(int retries) {
        this.retries = retries;
        return this;
    }

    void startTimerForConnect() {
        startTimer();
    }

    @Override
    void start() {
    }

    /** Gives up a connection still pending. */
    public void v() {
        cancelled = true;
        manager().cancelConnect(this);
    }
}
