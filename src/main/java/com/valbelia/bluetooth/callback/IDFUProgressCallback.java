/*
 * Declares the events of one watch's firmware update, each keyed by the watch's address.
 * DfuProgressListener forwards every DFU service event it overrides to the method of the same name
 * here.
 */
package com.valbelia.bluetooth.callback;

/**
 * The progress of a watch's firmware update, as the SDK reports it to the app.
 */
public interface IDFUProgressCallback {
    void onDeviceConnected(String deviceAddress);

    void onDeviceConnecting(String deviceAddress);

    void onDeviceDisconnected(String deviceAddress);

    void onDeviceDisconnecting(String deviceAddress);

    void onDfuAborted(String deviceAddress);

    void onDfuCompleted(String deviceAddress);

    void onDfuModeAddress(String deviceAddress, String dfuAddress);

    void onDfuProcessStarted(String deviceAddress);

    void onDfuProcessStarting(String deviceAddress);

    void onEnablingDfuMode(String deviceAddress);

    /**
     * error, errorType and message arrive exactly as the DFU service reported them to
     * DfuProgressListener.onError.
     */
    void onError(String deviceAddress, int error, int errorType, String message);

    void onFirmwareValidating(String deviceAddress);

    void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal);
}
