/*
 * Blocking lookup of a Bluetooth LE device by any of several addresses; null when not found.
 */
package com.obvelio.fundo.dfu.internal.scanner;

import androidx.annotation.Nullable;

import com.valbelia.bluetooth.le.scanner.ScanResult;

public interface DeviceScanner {
    int DEFAULT_FLAG = 1;
    long SCAN_TIMEOUT_MS = 8000L;

    @Nullable
    ScanResult scan(String addr, String... others);
}
