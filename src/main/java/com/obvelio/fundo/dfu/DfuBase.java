/*
 * Holds the GATT plumbing that update handlers share: loadImages stores the link and streams, then
 * a subclass's performDfu drives the writes and notification waits built here. Link events arrive
 * on another thread through Callback2, which sets the volatile flags and wakes threads blocked on
 * responseLock. Each wait re-checks those flags in a loop, and checkState turns them into
 * exceptions. Deadlines are given in elapsed real time and turned into wall-clock ends for the
 * wait loops. loadImages must run before any write, MTU or notification call, since they all use
 * gatt.
 */
package com.obvelio.fundo.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.fundo.Uuids;
import com.obvelio.fundo.dfu.internal.exception.DeviceDisconnectedException;
import com.obvelio.fundo.dfu.internal.exception.DfuAbortException;
import com.obvelio.fundo.dfu.internal.exception.DfuErrorException;
import com.obvelio.fundo.dfu.internal.scanner.MacAddressUtils;
import com.valbelia.bluetooth.le.scanner.ScanResult;
import com.valbelia.bluetooth.utils.HexUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

/**
 * One way of updating a watch's firmware over the GATT link that DfuBaseService opened: the
 * service asks each handler whether the watch's services suit it, loads the images into the first
 * that says yes and runs it. Writes, notifications and waits are shared here; every wait ends on
 * its event, a disconnect, a write error or an abort, and holds while the update is paused.
 */
public abstract class DfuBase {
    /**
     * The standard Client Characteristic Configuration descriptor, which enableNotifications
     * writes to switch notifications or indications on.
     */
    static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The legacy DFU bootloader's service and control point. */
    static final UUID dfuServiceUuid = Uuids.DFU_SERVICE.getUuid();
    static final UUID dfuControlUuid = UUID.fromString("00001531-1212-efde-1523-785feabcd123");

    /**
     * The service that runs this handler: it receives log lines and restarts itself through
     * startService.
     */
    protected final DfuBaseService logger;
    protected final DfuBaseService.Progress progress;
    protected BluetoothGatt gatt;
    protected int fileType;
    protected InputStream firmwareStream;
    protected InputStream initPacketStream;

    /**
     * Every wait in this class blocks on this monitor, and signalWaiters wakes all of them at
     * once.
     */
    protected final Object responseLock = new Object();
    /**
     * Once set, this stays true, so every later write or wait throws DfuAbortException.
     */
    protected volatile boolean aborted;
    protected volatile boolean paused;
    /**
     * Starts true because the service builds handlers only after the link is up. Nothing in this
     * class sets it back to true.
     */
    protected volatile boolean connected = true;
    /**
     * Zero means no error. Otherwise it holds the failed status, and for a descriptor write that
     * status is ORed with 0x4000.
     */
    protected volatile int writeError;
    protected volatile boolean responseReceived;
    protected volatile boolean tolerateErrors;
    /**
     * A notification payload waiting to be taken by waitForNotification, which clears it once
     * taken.
     */
    protected volatile byte[] responseBytes;
    /** One packet's worth of bytes: the MTU less the 3 bytes of the ATT header. */
    protected byte[] packetBuffer = new byte[20];

    protected DfuBase(@NonNull Intent intent, @NonNull DfuBaseService logger) {
        this.logger = logger;
        // The service's Progress object, shared so that the handler's progress changes go out as
        // the service's broadcasts.
        this.progress = logger.progress;
    }

    /** Whether the watch has the services and characteristics this handler updates through. */
    public abstract boolean isServiceSupported(@NonNull Intent intent, @NonNull BluetoothGatt gatt) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException;

    public boolean loadImages(@NonNull Intent intent, @NonNull BluetoothGatt gatt, int fileType, @NonNull InputStream firmwareStream, @Nullable InputStream initPacketStream) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        this.gatt = gatt;
        this.fileType = fileType;
        this.firmwareStream = firmwareStream;
        this.initPacketStream = initPacketStream;
        try {
            // The whole stream counts as a single image, index 1 of 1, and its size is whatever
            // available() reports.
            progress.setImageInfo(firmwareStream.available(), 1, 1);
        } catch (IOException e) {
            // A read failure becomes error 4098, the same code the service uses for unexpected
            // exceptions.
            throw new DfuErrorException("Error while reading file: " + e, 4098);
        }
        return true;
    }

    public abstract void performDfu(@NonNull Intent intent) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException;

    /**
     * The service forwards every GATT event except service discovery here. abort() needs the
     * returned listener to be a Callback2.
     */
    public abstract DfuCallbacks.Listener getGattCallback();

    /** The GATT events every handler shares: link state, MTU and descriptor writes. */
    public class Callback2 extends DfuCallbacks.Listener {
        /** The update is aborted: every wait ends. */
        public void onCancel() {
            // The flag is set before waking the waiters, so each loop sees it on its next check
            // and ends.
            aborted = true;
            signalWaiters();
        }

        /** Forgets the last notification and write outcome. */
        public void reset() {
            responseBytes = null;
            responseReceived = false;
            writeError = 0;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a disconnect is handled here. Waits wake and checkState then throws
            // DeviceDisconnectedException.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connected = false;
                signalWaiters();
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // For example, an MTU of 247 gives a 244-byte packet buffer. On failure the buffer
                // stays as it was.
                packetBuffer = new byte[mtu - 3];
            }
            // This is set even when the request failed, so the wait in requestMtu ends either way.
            responseReceived = true;
            signalWaiters();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // For example, status 5 is recorded as 0x4005 (16389).
                writeError = status | 0x4000;
            }
            responseReceived = true;
            signalWaiters();
        }
    }

    /**
     * Relies on getGattCallback returning a Callback2; any other listener makes the cast throw
     * ClassCastException.
     */
    void abort() {
        ((Callback2) getGattCallback()).onCancel();
    }

    void setPaused(boolean paused) {
        this.paused = paused;
        // Waking the waiters makes them re-check the flag. While paused, every loop keeps waiting,
        // and after resuming each loop goes back to its other exit conditions.
        signalWaiters();
    }

    /**
     * Restarts the service on the watch's bootloader at EXTRA_ISP_DEVICE_ADDRESS: once a scan has
     * seen it (scan; when it sees nothing, directly), or directly.
     */
    protected void startService(@NonNull Intent intent, boolean scan) {
        String dfuAddress = intent.getStringExtra(DfuBaseService.EXTRA_ISP_DEVICE_ADDRESS);
        if (scan) {
            logInfo("Scanning for the DFU mode device " + dfuAddress + "...");
            logger.log(1, "Scanning for the DFU mode device " + dfuAddress + "...");
            // The scan result is only logged. The restart goes to dfuAddress whether or not the
            // scan found the device.
            ScanResult found = MacAddressUtils.createScanner().scan(dfuAddress);
            logInfo("Scanning for the DFU mode device finished with: " + (found != null ? found.getDevice().getAddress() : null));
        }
        // The restarted service reads EXTRA_DEVICE_ADDRESS, so it connects to the bootloader's
        // address.
        intent.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, dfuAddress);
        progress.setDeviceAddress(dfuAddress);
        // This comes after setDeviceAddress, so the -8 broadcast carries both the new address and
        // the app's address.
        progress.setState(-8);
        // Because IntentService handles one intent at a time, the restarted run begins only after
        // the current onHandleIntent returns.
        logger.startService(intent);
    }

    protected void signalWaiters() {
        synchronized (responseLock) {
            responseLock.notifyAll();
        }
    }

    protected void requestMtu(int mtu) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        // This is cleared first so that an earlier response cannot end the wait. The wait happens
        // only if the stack accepted the request, and it lasts up to 5 s with no error on timeout.
        responseReceived = false;
        if (gatt.requestMtu(mtu)) {
            awaitResponse(5000);
        }
    }

    /**
     * Writes one packet and waits until the write is confirmed. With tolerateErrors a failed
     * write or a dropped link counts as done (the watch may reboot on this packet).
     */
    protected void writeCharacteristic(@NonNull BluetoothGattCharacteristic characteristic, int writeType, byte[] value, boolean tolerateErrors) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        try {
            // A deadline of Long.MAX_VALUE never times out, so the TimeoutException branch is not
            // reached through this overload.
            writeCharacteristic(characteristic, writeType, value, tolerateErrors, Long.MAX_VALUE);
        } catch (TimeoutException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same, when the confirmation must come by the deadline (elapsed real time). */
    protected void writeCharacteristic(@NonNull BluetoothGattCharacteristic characteristic, int writeType, byte[] value, boolean tolerateErrors, long deadline) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException, TimeoutException {
        // Checked before writing, so nothing is sent once the update is aborted.
        if (aborted) {
            throw new DfuAbortException();
        }
        // Example: with a deadline of elapsedRealtime() + 2000, end is the current wall time plus
        // 2000 ms. A deadline that has already passed gives end equal to now.
        long end = deadline == Long.MAX_VALUE ? Long.MAX_VALUE : System.currentTimeMillis() + Math.max(0, deadline - SystemClock.elapsedRealtime());
        // These are reset before the write, so only this write's callback or a later event can end
        // the wait.
        responseReceived = false;
        writeError = 0;
        this.tolerateErrors = tolerateErrors;
        characteristic.setWriteType(writeType);
        characteristic.setValue(value);
        gatt.writeCharacteristic(characteristic);
        try {
            synchronized (responseLock) {
                // The loop ends on confirmation, disconnect, write error or abort, but never while
                // paused, even if the confirmation has already arrived.
                while ((!responseReceived && connected && writeError == 0 && !aborted) || paused) {
                    long left = end - System.currentTimeMillis();
                    // No timeout is raised while paused. After resuming with the deadline already
                    // past, the next pass throws.
                    if (left <= 0 && !paused) {
                        throw new TimeoutException("Write not confirmed");
                    }
                    // wait(0) blocks until a notify, which is used while paused or when there is
                    // no deadline.
                    responseLock.wait(paused || end == Long.MAX_VALUE ? 0 : left);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt is only logged; the method goes on to the state check with the
            // interrupt flag cleared.
            logException("Sleeping interrupted", e);
        }
        // With tolerateErrors, an abort, disconnect or write error seen during the wait is not
        // raised, and the write counts as done.
        if (!tolerateErrors) {
            checkState();
        }
    }

    /** Holds while the update is paused. */
    protected void waitIfPaused() {
        try {
            synchronized (responseLock) {
                while (paused) {
                    responseLock.wait();
                }
            }
        } catch (InterruptedException e) {
            logException("Sleeping interrupted", e);
        }
    }

    /** Turns on notifications (type 1) or indications (type 2) of a characteristic. */
    protected void enableNotifications(@NonNull BluetoothGattCharacteristic characteristic, int type) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        // Notifications are switched on locally first. A characteristic without the configuration
        // descriptor is left at that, with no write and no wait.
        gatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return;
        }
        responseReceived = false;
        writeError = 0;
        // Type 2 asks for indications, and any other value asks for notifications.
        gatt.writeDescriptor(descriptor, type == 2 ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // This waits up to 5 s for onDescriptorWrite, then throws for an abort, a disconnect or a
        // write error.
        awaitResponse(5000);
        if (writeError != 0) {
            throw new DfuErrorException("Unable to enable notifications", writeError);
        }
    }

    /**
     * The next notification, arrived by the deadline (elapsed real time). A notification that
     * came before the call counts, until a write clears it.
     */
    protected byte[] waitForNotification(long deadline) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException, TimeoutException {
        // A deadline already past gives end equal to now, so the call only succeeds if a
        // notification is already waiting.
        long end = System.currentTimeMillis() + Math.max(0, deadline - SystemClock.elapsedRealtime());
        try {
            synchronized (responseLock) {
                while ((responseBytes == null && connected && writeError == 0 && !aborted) || paused) {
                    long left = end - System.currentTimeMillis();
                    if (left <= 0 && !paused) {
                        throw new TimeoutException("No notification received");
                    }
                    responseLock.wait(paused ? 0 : left);
                }
            }
        } catch (InterruptedException e) {
            logException("Sleeping interrupted", e);
        }
        // The state is checked even when data arrived, so an abort or a dropped link wins over a
        // pending notification.
        checkState();
        byte[] response = responseBytes;
        // Clearing the payload means each notification is returned exactly once.
        responseBytes = null;
        return response;
    }

    /**
     * Returns quietly when the timeout passes without a response; only the flags checked by
     * checkState cause an exception.
     */
    private void awaitResponse(long timeout) throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        long end = System.currentTimeMillis() + timeout;
        try {
            synchronized (responseLock) {
                while (!responseReceived && connected && writeError == 0 && !aborted && System.currentTimeMillis() < end) {
                    // Math.max(1, …) keeps the wait time from reaching 0, which would mean waiting
                    // with no limit.
                    responseLock.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            }
        } catch (InterruptedException e) {
            logException("Sleeping interrupted", e);
        }
        checkState();
    }

    /**
     * An abort is reported first, then a disconnect, then a write error.
     */
    private void checkState() throws DfuErrorException, DeviceDisconnectedException, DfuAbortException {
        if (aborted) {
            throw new DfuAbortException();
        }
        if (!connected) {
            throw new DeviceDisconnectedException("Device disconnected");
        }
        if (writeError != 0) {
            throw new DfuErrorException("Write failed", writeError);
        }
    }

    protected String toHex(byte[] value) {
        return value == null ? "" : HexUtils.toHexString(value);
    }

    protected String toHexRange(byte[] value, int offset, int length) {
        // Arrays.copyOfRange pads with zeros past the end of value and throws when offset lies
        // beyond it.
        return toHex(Arrays.copyOfRange(value, offset, offset + length));
    }

    protected void logTrace(String message) {
        // Every log method tags its line with the concrete handler's simple class name.
        Log.v(getClass().getSimpleName(), message);
    }

    protected void logDebug(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    protected void logInfo(String message) {
        Log.i(getClass().getSimpleName(), message);
    }

    protected void logWarning(String message) {
        Log.w(getClass().getSimpleName(), message);
    }

    protected void logError(String message) {
        Log.e(getClass().getSimpleName(), message);
    }

    protected void logException(String message, Throwable e) {
        Log.e(getClass().getSimpleName(), message, e);
    }
}
