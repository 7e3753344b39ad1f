/*
 * Wraps the platform scanner in this package's filter, settings and result types. startScan
 * converts each filter and the settings with toPlatform, builds a platform callback that converts
 * every result through convert, and records it under the app's callback. stopScan looks that
 * platform callback up again, because the platform stops a scan by the exact callback object it
 * was started with. A single shared instance comes from getScanner.
 */
package com.valbelia.bluetooth.le.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans through the platform's BluetoothLeScanner, handing its results on with their
 * advertisements parsed.
 */
public class BluetoothLeScannerCompat {
    /**
     * Created lazily inside the synchronized getScanner, so concurrent first calls still share one
     * instance.
     */
    private static BluetoothLeScannerCompat instance;
    /**
     * Maps each app callback to its platform callback. The synchronized startScan and stopScan are
     * the only code that touches it.
     */
    private final Map<ScanCallback, android.bluetooth.le.ScanCallback> callbacks = new HashMap<>();

    public static synchronized BluetoothLeScannerCompat getScanner() {
        if (instance == null) {
            instance = new BluetoothLeScannerCompat();
        }
        return instance;
    }

    /**
     * @throws IllegalStateException when Bluetooth is off
     */
    public synchronized void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        List<android.bluetooth.le.ScanFilter> platformFilters = new ArrayList<>();
        // A null filter list becomes an empty list, so the scan is unfiltered.
        if (filters != null) {
            for (ScanFilter filter : filters) {
                platformFilters.add(filter.toPlatform());
            }
        }
        android.bluetooth.le.ScanCallback platformCallback = new android.bluetooth.le.ScanCallback() {
            @Override
            public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
                callback.onScanResult(callbackType, convert(result));
            }

            @Override
            public void onBatchScanResults(List<android.bluetooth.le.ScanResult> results) {
                List<ScanResult> converted = new ArrayList<>();
                for (android.bluetooth.le.ScanResult result : results) {
                    converted.add(convert(result));
                }
                callback.onBatchScanResults(converted);
            }

            @Override
            public void onScanFailed(int errorCode) {
                callback.onScanFailed(errorCode);
            }
        };
        // A second startScan with the same callback replaces the first: the old platform scan is
        // stopped so that it does not keep delivering to the same callback.
        android.bluetooth.le.ScanCallback previous = callbacks.put(callback, platformCallback);
        if (previous != null) {
            scanner().stopScan(previous);
        }
        // A null settings argument falls back to a freshly built default ScanSettings.
        scanner().startScan(platformFilters, (settings != null ? settings : new ScanSettings.Builder().build()).toPlatform(), platformCallback);
    }

    public synchronized void stopScan(ScanCallback callback) {
        // Stopping a callback that was never started, or was already stopped, finds no entry and
        // does nothing.
        android.bluetooth.le.ScanCallback platformCallback = callbacks.remove(callback);
        if (platformCallback != null) {
            scanner().stopScan(platformCallback);
        }
    }

    private static BluetoothLeScanner scanner() {
        // The platform returns no LE scanner while the adapter is off, and that case is turned
        // into the exception below.
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            throw new IllegalStateException("Bluetooth is off");
        }
        return scanner;
    }

    private static ScanResult convert(android.bluetooth.le.ScanResult result) {
        android.bluetooth.le.ScanRecord record = result.getScanRecord();
        // A result without a scan record gives parseFromBytes(null), so the converted result
        // carries a null record.
        return new ScanResult(result.getDevice(), ScanRecord.parseFromBytes(record == null ? null : record.getBytes()),
                result.getRssi(), result.getTimestampNanos());
    }
}
