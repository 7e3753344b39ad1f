/*
 * Runs a blocking Bluetooth LE scan with the API 21 scanner for any of the wanted addresses,
 * giving up after SCAN_TIMEOUT_MS. scan builds the target list, starts a timer thread, starts
 * scanning and waits on lock. onScanResult or the timer sets done and notifies, and then scan
 * stops scanning and returns the hit, converted into the library's own ScanResult type.
 */
package com.obvelio.fundo.dfu.internal.scanner;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.valbelia.bluetooth.le.scanner.ScanRecord;
import com.valbelia.bluetooth.le.scanner.ScanResult;

import java.util.ArrayList;
import java.util.List;

@TargetApi(21)
public class ModernDeviceScanner extends ScanCallback implements DeviceScanner {
    private final Object lock;
    private ScanResult result;
    private boolean done;
    private List<String> targetAddresses;

    public ModernDeviceScanner() {
        this.lock = new Object();
    }

    @Override
    @Nullable
    public ScanResult scan(String addr, String... others) {
        // Per-call state is reset on each call and is read by the timer thread and by the scan
        // callback.
        this.done = false;
        this.result = null;
        this.targetAddresses = new ArrayList<>();
        targetAddresses.add(addr);
        if (others != null) {
            for (String other : others) {
                if (!TextUtils.isEmpty(other) && !targetAddresses.contains(other)) {
                    targetAddresses.add(other);
                }
            }
        }

        // start a thread to wait timeout
        new Thread(() -> {
            try {
                Thread.sleep(SCAN_TIMEOUT_MS);
            } catch (InterruptedException ignore) {
            }
            if (done) return;

            result = null;
            done = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }, "Scanner timer").start();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Returns null at once if there is no adapter, Bluetooth is off, or no LE scanner is
        // available.
        if (adapter == null || adapter.getState() != BluetoothAdapter.STATE_ON) {
            return null;
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return null;
        }
        // Low-latency mode trades power for finding the device within the timeout.
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // Hardware address filters are used only when offloaded filtering is supported and the SDK
        // is 27 or newer; otherwise every result is delivered and filtered in onScanResult.
        if (adapter.isOffloadedFilteringSupported() && Build.VERSION.SDK_INT >= 27) {
            List<ScanFilter> filters = new ArrayList<>();
            for (String targetAddress : this.targetAddresses) {
                filters.add(new ScanFilter.Builder().setDeviceAddress(targetAddress).build());
            }
            scanner.startScan(filters, settings, this);
        } else {
            scanner.startScan(null, settings, this);
        }
        try {
            synchronized (lock) {
                // The loop guards against spurious wakeups; an interrupt ends the wait and returns
                // the current result.
                while (!done) {
                    lock.wait();
                }
            }
        } catch (InterruptedException ignore) {
        }
        scanner.stopScan(this);
        return result;
    }

    @Override
    public void onScanResult(int flag, android.bluetooth.le.ScanResult r) {
        String addr = r.getDevice().getAddress();
        // This is an exact string match against the target list, so address case must match what
        // the device reports.
        if (targetAddresses.contains(addr)) {
            // A result without a scan record passes null bytes to the parser.
            this.result = new ScanResult(r.getDevice(), ScanRecord.parseFromBytes(r.getScanRecord() == null ? null : r.getScanRecord().getBytes()), r.getRssi(), r.getTimestampNanos());
            this.done = true;
            synchronized (lock) {
                this.lock.notifyAll();
            }
        }
    }
}
