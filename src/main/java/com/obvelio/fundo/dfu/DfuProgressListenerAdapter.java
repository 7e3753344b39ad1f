/*
 * Implements every DfuProgressListener callback with an empty body, so a subclass overrides only
 * the events it needs and the rest are ignored. Since nothing is abstract, a missing override
 * still compiles and that event is quietly lost.
 */
package com.obvelio.fundo.dfu;

import androidx.annotation.NonNull;

public class DfuProgressListenerAdapter implements DfuProgressListener {
    @Override
    public void onDeviceDisconnecting(String deviceAddress) {

    }

    @Override
    public void onDeviceDisconnected(@NonNull String deviceAddress) {

    }

    @Override
    public void onDfuCompleted(@NonNull String deviceAddress) {

    }

    @Override
    public void onDfuAborted(@NonNull String deviceAddress) {

    }

    @Override
    public void onProgressChanged(@NonNull String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {

    }

    @Override
    public void onError(@NonNull String deviceAddress, int error, int errorType, String message) {

    }

    @Override
    public void onDfuProcessStarting(@NonNull String deviceAddress) {

    }

    @Override
    public void onDeviceConnecting(@NonNull String deviceAddress) {

    }

    @Override
    public void onDfuProcessStarted(@NonNull String deviceAddress) {

    }

    @Override
    public void onEnablingDfuMode(@NonNull String deviceAddress) {

    }

    @Override
    public void onDeviceConnected(@NonNull String deviceAddress) {

    }

    @Override
    public void onFirmwareValidating(@NonNull String deviceAddress) {

    }

    @Override
    public void onRebooting(@NonNull String deviceAddress, long delay) {

    }

    @Override
    public void onDfuModeAddress(@NonNull String deviceAddress, @NonNull String dfuAddress) {

    }
}
