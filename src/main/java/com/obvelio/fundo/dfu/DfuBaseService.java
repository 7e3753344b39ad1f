/*
 * Runs firmware updates on the IntentService worker thread, which blocks while the Bluetooth stack
 * delivers GATT events on its own thread. gattCallback records the link state and service
 * discovery, wakes the waits on lock, and passes the other events to the chosen handler's
 * listener, or to IDLE while no handler is chosen. handler is set once a candidate accepts the
 * watch's services and is cleared when the intent ends, which also stops actionReceiver from
 * acting. Progress holds the broadcast state and per-image counts and announces each change. The
 * public helpers let handlers wait for the link to drop, close it, refresh caches, remove bonds
 * and report errors.
 */
package com.obvelio.fundo.dfu;

import android.app.IntentService;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obvelio.fundo.dfu.internal.DfuImageFile;
import com.obvelio.fundo.dfu.internal.exception.DeviceDisconnectedException;
import com.obvelio.fundo.dfu.internal.exception.DfuAbortException;
import com.obvelio.fundo.dfu.internal.exception.DfuErrorException;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Runs one firmware update per intent: connects to the watch at EXTRA_DEVICE_ADDRESS, finds the
 * handler whose services the watch has, loads the package (EXTRA_FILE_PATH or EXTRA_FILE_URI)
 * into it and runs it. Progress, errors and log lines go out as local broadcasts, which
 * DfuServiceListenerHelper hands to the listeners; BROADCAST_ACTION pauses, resumes or aborts.
 * Progress states: -1 connecting, -2 starting, -3 enabling DFU mode, -5 disconnecting,
 * -6 completed, -7 aborted, -8 DFU mode address found, -9 rebooting.
 */
public abstract class DfuBaseService extends IntentService {
    /**
     * Sent to this service with EXTRA_ACTION: 0 pauses, 1 resumes and 2 aborts the running
     * handler.
     */
    public static final String BROADCAST_ACTION = "com.obvelio.fundo.dfu.broadcast.BROADCAST_ACTION";
    public static final String BROADCAST_PROGRESS = "com.obvelio.fundo.dfu.broadcast.BROADCAST_PROGRESS";
    public static final String BROADCAST_ERROR = "com.obvelio.fundo.dfu.broadcast.BROADCAST_ERROR";
    public static final String BROADCAST_LOG = "com.obvelio.fundo.dfu.broadcast.BROADCAST_LOG";
    public static final String EXTRA_ACTION = "com.obvelio.fundo.dfu.extra.EXTRA_ACTION";
    public static final String EXTRA_DEVICE_ADDRESS = "com.obvelio.fundo.dfu.extra.EXTRA_DEVICE_ADDRESS";
    public static final String EXTRA_APP_DEVICE_ADDRESS = "com.obvelio.fundo.dfu.extra.EXTRA_APP_DEVICE_ADDRESS";
    public static final String EXTRA_ISP_DEVICE_ADDRESS = "com.obvelio.fundo.dfu.extra.EXTRA_ISP_DEVICE_ADDRESS";
    public static final String EXTRA_DEVICE_NAME = "com.obvelio.fundo.dfu.extra.EXTRA_DEVICE_NAME";
    public static final String EXTRA_KEEP_BOND = "com.obvelio.fundo.dfu.extra.EXTRA_KEEP_BOND";
    public static final String EXTRA_FOREGROUND = "com.obvelio.fundo.dfu.extra.EXTRA_FOREGROUND";
    public static final String EXTRA_FILE_PATH = "com.obvelio.fundo.dfu.extra.EXTRA_FILE_PATH";
    public static final String EXTRA_FILE_URI = "com.obvelio.fundo.dfu.extra.EXTRA_FILE_URI";
    public static final String EXTRA_FILE_TYPE = "com.obvelio.fundo.dfu.extra.EXTRA_FILE_TYPE";
    public static final String EXTRA_DATA = "com.obvelio.fundo.dfu.extra.EXTRA_DATA";
    public static final String EXTRA_PARTS = "com.obvelio.fundo.dfu.extra.EXTRA_PARTS";
    public static final String EXTRA_PARTS_TOTAL = "com.obvelio.fundo.dfu.extra.EXTRA_PARTS_TOTAL";
    public static final String EXTRA_DELAY = "com.obvelio.fundo.dfu.extra.EXTRA_DELAY";
    public static final String EXTRA_LOG_LEVEL = "com.obvelio.fundo.dfu.extra.EXTRA_LOG_LEVEL";
    public static final String EXTRA_LOG_MESSAGE = "com.obvelio.fundo.dfu.extra.EXTRA_LOG_MESSAGE";
    /**
     * Reported for any DeviceDisconnectedException. The other codes used here are 4102 (no handler
     * fits) and 4098 (any other failure).
     */
    public static final int ERROR_DEVICE_DISCONNECTED = 4096;

    final Progress progress = new Progress();
    /**
     * Guards the waits on connection state, separately from each handler's responseLock.
     */
    private final Object lock = new Object();
    /**
     * Written by the Bluetooth callback thread and read by the worker thread, which is why it is
     * volatile.
     */
    private volatile int connectionState = BluetoothProfile.STATE_DISCONNECTED;
    private volatile boolean servicesDiscovered;
    /**
     * Tags every broadcast. Progress.setDeviceAddress replaces it with the bootloader's address.
     */
    private String deviceAddress;
    @Nullable
    private volatile DfuBase handler;

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The handler is read once, so a handler cleared in the meantime is not dereferenced
            // as null.
            DfuBase running = handler;
            if (running == null) {
                return;
            }
            // A broadcast without EXTRA_ACTION reads as 0 and pauses. Values other than 0, 1 and 2
            // are ignored.
            switch (intent.getIntExtra(EXTRA_ACTION, 0)) {
                case 0: running.setPaused(true); break;
                case 1: running.setPaused(false); break;
                case 2: running.abort(); break;
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The state is stored before the handler hears of the change and before the waiters
            // wake, so both see the new value.
            connectionState = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Each new connection needs a new discovery, so the flag from any earlier link is
                // dropped.
                servicesDiscovered = false;
                gatt.discoverServices();
            }
            // Forwarding lets the handler's Callback2 mark the link as lost and end its waits.
            listener().onConnectionStateChange(gatt, status, newState);
            // Wakes the connect wait in onHandleIntent as well as waitUntil and awaitClose.
            notifyLock();
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Only a successful discovery counts. A failed one leaves onHandleIntent waiting until
            // its 30 s run out.
            servicesDiscovered = status == BluetoothGatt.GATT_SUCCESS;
            notifyLock();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Write, notification, descriptor and MTU events go only to the handler's listener.
            // Before a handler is chosen, they reach IDLE.
            listener().onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            listener().onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            listener().onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            listener().onMtuChanged(gatt, mtu, status);
        }
    };

    /**
     * An empty Listener subclass, so events that come before a handler is chosen reach no handler.
     */
    private static final DfuCallbacks.Listener IDLE = new DfuCallbacks.Listener() {
    };

    /** The running handler's listener, which every GATT event goes on to. */
    private DfuCallbacks.Listener listener() {
        DfuBase running = handler;
        return running != null ? running.getGattCallback() : IDLE;
    }

    public DfuBaseService() {
        super("DfuBaseService");
    }

    /** The handlers to try, in order; the first whose services the watch has runs the update. */
    DfuBase[] createHandlers(@NonNull Intent intent) {
        // New candidates are built for every intent, and only the first one whose
        // isServiceSupported returns true is used.
        return new DfuBase[] {new SiFliDfuController(intent, this), new DfuHandler(intent, this), new OnMicroDfuImpl(intent, this),
                new FunDoDfuModeHandler(intent, this)};
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null) {
            return;
        }
        // The receiver is registered for this intent only and unregistered in finally, so actions
        // reach only the current run.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter(BROADCAST_ACTION));
        deviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
        // Resets the state left by an earlier run; this is a direct field write, so no broadcast
        // goes out.
        progress.state = 0;
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        servicesDiscovered = false;
        BluetoothGatt gatt = null;
        // try-with-resources closes the firmware stream on every exit, including the early return
        // after entering DFU mode.
        try (InputStream firmware = openFirmware(intent)) {
            progress.setState(-1);
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress);
            // Connects directly (autoConnect false) over the LE transport.
            gatt = device.connectGatt(this, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            synchronized (lock) {
                // One 30 s limit covers both connecting and service discovery.
                long end = System.currentTimeMillis() + 30000;
                while (!(connectionState == BluetoothProfile.STATE_CONNECTED && servicesDiscovered) && System.currentTimeMillis() < end) {
                    lock.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            }
            // Discovery starts only after a connection, so this single check covers both a failed
            // connection and a failed discovery.
            if (!servicesDiscovered) {
                throw new DeviceDisconnectedException("Unable to connect to " + deviceAddress);
            }
            for (DfuBase candidate : createHandlers(intent)) {
                // An exception from isServiceSupported ends the run through the matching catch
                // below.
                if (candidate.isServiceSupported(intent, gatt)) {
                    handler = candidate;
                    break;
                }
            }
            if (handler == null) {
                throw new DfuErrorException("DFU service not found", 4102);
            }
            // The file type defaults to 0, and no init packet is passed.
            handler.loadImages(intent, gatt, intent.getIntExtra(EXTRA_FILE_TYPE, 0), firmware, null);
            // A watch running its app is switched to its bootloader first, which restarts the service.
            if (handler instanceof FunDoDfuModeHandler && ((FunDoDfuModeHandler) handler).enterDfuMode(intent)) {
                // Returning here still runs finally, which closes this link; the restarted intent
                // then connects to the bootloader.
                return;
            }
            handler.performDfu(intent);
        } catch (DfuAbortException e) {
            // An abort is announced as progress state -7 and sends no error broadcast.
            progress.setState(-7);
        } catch (DeviceDisconnectedException e) {
            sendErrorBroadcast(ERROR_DEVICE_DISCONNECTED, e.getMessage());
        } catch (DfuErrorException e) {
            sendErrorBroadcast(e.getErrorCode(), e.getMessage());
        } catch (Exception e) {
            // Any other exception is reported as 4098, with its toString as the message.
            sendErrorBroadcast(4098, String.valueOf(e));
        } finally {
            // Clearing the handler routes later GATT events to IDLE and makes actionReceiver
            // ignore actions.
            handler = null;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
            if (gatt != null) {
                gatt.close();
            }
        }
    }

    private InputStream openFirmware(@NonNull Intent intent) throws Exception {
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        Uri uri = intent.getParcelableExtra(EXTRA_FILE_URI);
        // A file path takes precedence over a URI.
        InputStream in = path != null ? new FileInputStream(path) : getContentResolver().openInputStream(uri);
        return new DfuImageFile(in);
    }

    private void notifyLock() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /** Sends a log line to the log listeners. */
    public void log(int level, String message) {
        // The line is tagged with the current address, which after setDeviceAddress is the
        // bootloader's.
        Intent broadcast = new Intent(BROADCAST_LOG);
        broadcast.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
        broadcast.putExtra(EXTRA_LOG_LEVEL, level);
        broadcast.putExtra(EXTRA_LOG_MESSAGE, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /** Waits until the watch drops the link or the deadline (elapsed real time) passes; true on the deadline. */
    public boolean waitUntil(long deadline) {
        // Example: with deadline = elapsedRealtime() + 3000, a watch that drops the link after 1 s
        // makes the call return false after about 1 s.
        long end = System.currentTimeMillis() + Math.max(0, deadline - SystemClock.elapsedRealtime());
        try {
            synchronized (lock) {
                while (connectionState != BluetoothProfile.STATE_DISCONNECTED && System.currentTimeMillis() < end) {
                    lock.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored so that the caller can still see it.
            Thread.currentThread().interrupt();
        }
        return connectionState != BluetoothProfile.STATE_DISCONNECTED;
    }

    /** Waits until the link is down. */
    public void awaitClose() {
        try {
            synchronized (lock) {
                // There is no time limit: only a disconnect event or closeGatt ends this wait.
                while (connectionState != BluetoothProfile.STATE_DISCONNECTED) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void closeGatt(@NonNull BluetoothGatt gatt) {
        gatt.disconnect();
        gatt.close();
        // After close() no disconnect event can be counted on, so the state is set here and the
        // waiters are woken.
        connectionState = BluetoothProfile.STATE_DISCONNECTED;
        notifyLock();
    }

    /** Drops the services the phone cached for the watch when they may have changed. */
    public void refreshDeviceCache(@NonNull BluetoothGatt gatt, boolean force) {
        // Without force, this does nothing.
        if (!force) {
            return;
        }
        try {
            // BluetoothGatt's refresh method is called by reflection. Any failure is only logged,
            // at level 15.
            gatt.getClass().getMethod("refresh").invoke(gatt);
        } catch (ReflectiveOperationException | RuntimeException e) {
            log(15, "Refreshing the device cache failed: " + e);
        }
    }

    /** Removes the bond with the watch when asked to, so that it pairs afresh after the update. */
    public void removeBond(@NonNull BluetoothGatt gatt, boolean remove) {
        BluetoothDevice device = gatt.getDevice();
        // Only a bonded device has its bond removed, and only when remove is true.
        if (remove && device.getBondState() == BluetoothDevice.BOND_BONDED) {
            device.removeBond();
        }
    }

    public void sleep(long millis) {
        // SystemClock.sleep keeps sleeping through interrupts.
        SystemClock.sleep(millis);
    }

    /** Ends the update with an error: the listeners hear of it and the link is dropped. */
    public void reportError(@NonNull BluetoothGatt gatt, int error) {
        // The error broadcast carries no message. Closing the link then releases anyone blocked in
        // awaitClose or waitUntil.
        sendErrorBroadcast(error, null);
        closeGatt(gatt);
    }

    private void sendErrorBroadcast(int error, String message) {
        Intent broadcast = new Intent(BROADCAST_ERROR);
        broadcast.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
        broadcast.putExtra(EXTRA_DATA, error);
        broadcast.putExtra(EXTRA_LOG_MESSAGE, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /** The progress of the running update, across its images; every change goes out as a broadcast. */
    class Progress {
        /**
         * Holds either a percentage from 0 to 100 or one of the negative states listed on the
         * service.
         */
        private int state;
        private int bytesSent;
        private int imageSize;
        private int imageIndex;
        private int imageCount;
        /**
         * Sent as EXTRA_DELAY with the next state broadcast.
         */
        private long timeout;
        /**
         * Null until setDeviceAddress records the address the watch had while running its app.
         */
        private String appAddress;

        void setState(int state) {
            this.state = state;
            // Every call broadcasts, even when the state is unchanged.
            Intent broadcast = new Intent(BROADCAST_PROGRESS);
            broadcast.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
            broadcast.putExtra(EXTRA_APP_DEVICE_ADDRESS, appAddress);
            broadcast.putExtra(EXTRA_DATA, state);
            broadcast.putExtra(EXTRA_PARTS, imageIndex);
            broadcast.putExtra(EXTRA_PARTS_TOTAL, imageCount);
            broadcast.putExtra(EXTRA_DELAY, timeout);
            LocalBroadcastManager.getInstance(DfuBaseService.this).sendBroadcast(broadcast);
        }

        void setImageInfo(int size, int index, int count) {
            imageCount = count;
            setImageProgress(size, index);
        }

        void setImageProgress(int size, int index) {
            imageSize = size;
            imageIndex = index;
            // Starting a new image resets its count of bytes sent.
            bytesSent = 0;
        }

        void setBytesSent(int bytesSent) {
            this.bytesSent = bytesSent;
            // The long multiplication avoids int overflow. Example: 51200 of 204800 bytes gives
            // 25. An image of size 0 counts as 100.
            int percent = imageSize == 0 ? 100 : (int) (100L * bytesSent / imageSize);
            // Only a changed percentage is broadcast. Because state can be negative, the first
            // percentage after a negative state always goes out.
            if (percent != state) {
                setState(percent);
            }
        }

        boolean isLastPart() {
            // With the single image loadImages sets up (index 1 of 1), this is true.
            return imageIndex == imageCount;
        }

        int getImageIndex() {
            return imageIndex;
        }

        int getTotalSize() {
            return imageSize;
        }

        void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        /** The watch moves to the address (its DFU mode's); the one it had is the app's. */
        void setDeviceAddress(String address) {
            // From here on, every broadcast uses the new address, and progress broadcasts also
            // carry the old one as the app's address.
            appAddress = deviceAddress;
            deviceAddress = address;
        }
    }
}
