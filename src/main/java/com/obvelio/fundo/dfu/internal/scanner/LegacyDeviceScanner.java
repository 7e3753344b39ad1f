/*
 * Runs a blocking Bluetooth LE scan through the older adapter callback API until one of the wanted
 * addresses is seen or the timeout passes. scan fills the shared target list, starts a timer
 * thread, starts scanning and then waits on lock. Either onLeScan or the timer sets done and
 * notifies, and then scan stops scanning and returns result.
 */
package com.obvelio.fundo.dfu.internal.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.valbelia.bluetooth.le.scanner.ScanRecord;
import com.valbelia.bluetooth.le.scanner.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class LegacyDeviceScanner implements DeviceScanner, BluetoothAdapter.LeScanCallback {

    private ScanResult result;
    private boolean done;
    private final Object lock = new Object();
    private List<String> targetAddresses;

    @Override
    @Nullable
    public ScanResult scan(String addr, String... others) {
        // Per-call state is reset on each call, so one instance runs one scan at a time.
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
            // Checking done under the lock keeps a late timer from overwriting a result already
            // found.
            synchronized (lock) {
                if (done) return;

                result = null;
                done = true;
                lock.notifyAll();
            }
        }, "Scanner timer").start();

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth off, this returns null at once without scanning.
        if (adapter == null || adapter.getState() != BluetoothAdapter.STATE_ON) {
            return null;
        }

        adapter.startLeScan(this);
        try {
            synchronized (lock) {
                // The loop guards against spurious wakeups; an interrupt ends the wait and returns
                // whatever result holds.
                while (!done) {
                    lock.wait();
                }
            }
        } catch (InterruptedException ignore) {
        }
        adapter.stopLeScan(this);
        return result;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        String addr = device.getAddress();
        // The match is exact string equality, so addresses must be in the same case and format the
        // device reports.
        if (targetAddresses.contains(addr)) {
            ScanResult found = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord), rssi, SystemClock.elapsedRealtimeNanos());
            synchronized (lock) {
                this.result = found;
                this.done = true;
                lock.notifyAll();
            }
        }
    }
}
