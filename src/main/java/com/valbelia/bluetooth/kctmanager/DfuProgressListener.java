/*
 * Adapts the DFU library's listener to IDFUProgressCallback. Each override passes its arguments,
 * unchanged and in the same order, to the method of the same name on the callback given to the
 * constructor. No event is filtered, merged or reordered, so the app sees the DFU service's calls
 * one for one.
 */
package com.valbelia.bluetooth.kctmanager;

import androidx.annotation.NonNull;

import com.obvelio.fundo.dfu.DfuProgressListenerAdapter;
import com.valbelia.bluetooth.callback.IDFUProgressCallback;

/**
 * Hands the DFU service's progress on to the app's IDFUProgressCallback.
 */
public class DfuProgressListener extends DfuProgressListenerAdapter {
    /**
     * Must not be null: every overridden event dereferences it without a check and would throw
     * NullPointerException.
     */
    private final IDFUProgressCallback callback;

    public DfuProgressListener(IDFUProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDeviceConnecting(@NonNull String deviceAddress) {
        callback.onDeviceConnecting(deviceAddress);
    }

    @Override
    public void onDeviceConnected(@NonNull String deviceAddress) {
        callback.onDeviceConnected(deviceAddress);
    }

    @Override
    public void onDfuProcessStarting(@NonNull String deviceAddress) {
        callback.onDfuProcessStarting(deviceAddress);
    }

    @Override
    public void onDfuProcessStarted(@NonNull String deviceAddress) {
        callback.onDfuProcessStarted(deviceAddress);
    }

    @Override
    public void onEnablingDfuMode(@NonNull String deviceAddress) {
        callback.onEnablingDfuMode(deviceAddress);
    }

    @Override
    public void onProgressChanged(@NonNull String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
        // All six progress values, including currentPart and partsTotal, go through as the service
        // reported them.
        callback.onProgressChanged(deviceAddress, percent, speed, avgSpeed, currentPart, partsTotal);
    }

    @Override
    public void onFirmwareValidating(@NonNull String deviceAddress) {
        callback.onFirmwareValidating(deviceAddress);
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
        callback.onDeviceDisconnecting(deviceAddress);
    }

    @Override
    public void onDeviceDisconnected(@NonNull String deviceAddress) {
        callback.onDeviceDisconnected(deviceAddress);
    }

    @Override
    public void onDfuCompleted(@NonNull String deviceAddress) {
        callback.onDfuCompleted(deviceAddress);
    }

    @Override
    public void onDfuAborted(@NonNull String deviceAddress) {
        callback.onDfuAborted(deviceAddress);
    }

    @Override
    public void onError(@NonNull String deviceAddress, int error, int errorType, String message) {
        callback.onError(deviceAddress, error, errorType, message);
    }

    @Override
    public void onDfuModeAddress(@NonNull String deviceAddress, @NonNull String dfuAddress) {
        // Both the watch's address and the dfuAddress are forwarded, in the same order.
        callback.onDfuModeAddress(deviceAddress, dfuAddress);
    }
}
