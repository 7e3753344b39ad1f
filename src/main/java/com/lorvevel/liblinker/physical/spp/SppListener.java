/*
 * Receives SppLink events through SppListenerRegistry: connection, profile, checks, data, errors
 * and readiness.
 */
package com.lorvevel.liblinker.physical.spp;

public interface SppListener {
    void onProfileConnected();

    void onError(int statusCode);

    void onData(byte[] data);

    void onDisconnected();

    void onCheckConnectable();

    void onConnected();

    void onReady();
}
