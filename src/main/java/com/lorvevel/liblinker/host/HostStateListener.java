/*
 * Callbacks through which a host reports lifecycle changes and error codes.
 */
package com.lorvevel.liblinker.host;

public interface HostStateListener {
    void onInitialized();

    void onConnected();

    void onWaitingConnectable();

    void onDisconnected();

    void onError(int errorCode);
}
