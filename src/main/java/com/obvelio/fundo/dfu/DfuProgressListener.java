/*
 * Callback contract for firmware-update progress. Each method reports one event for the device
 * whose address it receives, from connecting and mode switching through progress, validation and
 * reboot to completion, abort or error.
 */
package com.obvelio.fundo.dfu;

import androidx.annotation.NonNull;

public interface DfuProgressListener {
    void onDeviceDisconnecting(String deviceAddress);

    void onDeviceDisconnected(@NonNull String deviceAddress);

    void onDfuCompleted(@NonNull String deviceAddress);

    void onDfuAborted(@NonNull String deviceAddress);

    void onProgressChanged(@NonNull String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal);

    void onError(@NonNull String deviceAddress, int error, int errorType, String message);

    void onDfuProcessStarting(@NonNull String deviceAddress);

    void onDeviceConnecting(@NonNull String deviceAddress);

    void onDfuProcessStarted(@NonNull String deviceAddress);

    void onEnablingDfuMode(@NonNull String deviceAddress);

    void onDeviceConnected(@NonNull String deviceAddress);

    void onFirmwareValidating(@NonNull String deviceAddress);

    void onRebooting(@NonNull String deviceAddress, long delay);

    void onDfuModeAddress(@NonNull String deviceAddress, @NonNull String dfuAddress);
}
