/*
 * Receives a host's parsed packets and its TX scheduler timeouts.
 */
package com.lorvevel.liblinker.host;

public interface HostDataListener {
    void onDataReceived(byte[] data);

    void onScheduleTimeout(TxScheduler.TxData data);
}
