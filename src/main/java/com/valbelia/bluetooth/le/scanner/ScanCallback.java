/*
 * Every method has an empty default body, so a subclass overrides only the results it needs.
 */
package com.valbelia.bluetooth.le.scanner;

import java.util.List;

/**
 * Receives what a scan finds.
 */
public abstract class ScanCallback {
    public void onScanResult(int callbackType, ScanResult result) {
    }

    public void onBatchScanResults(List<ScanResult> results) {
    }

    public void onScanFailed(int errorCode) {
    }
}
