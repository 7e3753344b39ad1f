/*
 * Receives what LorvevelStateMachine reports: connection changes, data, errors, initialization,
 * reconnect readiness and MTU.
 */
package com.lorvevel.liblinker.statemachine;

public interface StateMachineCallback {

    void onConnected();

    void onDisconnected();

    void onData(byte[] data);

    void onError(int error);

    void onInitialized();

    void onReadyToReconnect();

    void onMtuChanged(int mtu);
}
