/*
 * Runs a Bluetooth SPP connection over an RFCOMM socket and reports its life cycle through the
 * shared SppListenerRegistry. connect() opens the socket for the configured address, and
 * available() then opens the streams and starts a ReaderThread that forwards each read to
 * listeners. write() sends bytes, and close() stops the reader and closes the streams and socket.
 * Separately, startCheckConnectable() polls the A2DP profile state on a timer and counts failed
 * polls toward an error limit, which a stable-connection timer resets. The field lock guards
 * socket, streams, reader and timers.
 */
package com.lorvevel.liblinker.physical.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lorvevel.liblinker.model.LinkConfig;
import com.lorvevel.liblinker.model.SppLinkConfig;
import com.lorvevel.liblinker.physical.PhysicalLink;
import com.lorvevel.libutils.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Bluetooth SPP link over an RFCOMM socket.
 */
public class SppLink extends PhysicalLink {
    private static final String TAG = "a";
    /**
     * Poll period for ConnectableCheckTask, in ms. Together with the error limit of 80, a check
     * starting from zero errors gives up after 80 × 3 s = 240 s.
     */
    private static final int CHECK_INTERVAL_MS = 3000;
    private static final int MAX_CONNECTION_ERROR = 80;
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothSocket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Set by connect() and read by available, closeSocket and createSocket, so connect() must run
     * before any of them.
     */
    SppLinkConfig config;
    /**
     * Set true once socket.connect() succeeds, and cleared by closeSocket or by a failed connect
     * or stream setup. available() refuses to proceed while it is false.
     */
    boolean connected;
    /**
     * Connected, ready and disconnected callbacks are posted here to the main thread. Data,
     * profile, check and error callbacks run on whichever reader, timer or caller thread raised
     * them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guards socket, streams, reader and both timers. close() and connect() also hold the SppLink
     * monitor, which they take before this lock.
     */
    private Object lock = new Object();
    private Timer checkTimer;
    private Timer stableTimer;
    /**
     * Counts failed A2DP polls plus check restarts made within 6 s of a profile connection. It
     * returns to 0 once a connection has stayed up for 6 s.
     */
    private int connectionErrorCount = 0;
    /**
     * Process-wide singleton, so listeners registered through any SppLink receive events from
     * every SppLink.
     */
    private SppListenerRegistry listeners = SppListenerRegistry.getInstance();
    private ReaderThread reader;

    Context context;

    public SppLink(Context context) {
        this.context = context;
    }

    /**
     * Returns 0 and notifies a disconnect only when a socket existed and closed without an
     * exception. With no socket, or on a close error, it returns IO_ERROR and notifies nothing.
     * Either way connected ends up false.
     */
    private int closeSocket() {
        logger.debug(TAG, "Trying to disconnect: " + config.getName());
        synchronized (lock) {
            boolean success = false;
            try {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (outputStream != null) {
                    outputStream.close();
                    outputStream = null;
                }
                if (socket != null) {

                    logger.error(TAG, "BluetoothSocket closing");
                    socket.close();

                    // Waits for the socket to report disconnected: up to 3 checks with 500 ms
                    // after each unsuccessful one, about 1.5 s at most. The reference is dropped
                    // whether or not the socket ever reports closed.
                    for (int i = 0; i < 3; i++) {
                        if (!socket.isConnected()) {
                            logger.error(TAG, "BluetoothSocket closed");
                            break;
                        }
                        SystemClock.sleep(500);
                    }

                    socket = null;
                    success = true;
                }
            } catch (Exception e) {
                // A failure part way leaves every reference cleared, so a later connect starts
                // from scratch.
                inputStream = null;
                outputStream = null;
                socket = null;
                logger.error(TAG, "IOException" + e.getMessage());
            }
            connected = false;

            if (success) {
                // Sleeps 100 ms on the closing thread before posting the disconnect notification
                // to the main looper.
                SystemClock.sleep(100);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listeners.notifyDisconnected();
                    }
                });
            }
            return success ? 0 : SppStatusCodes.IO_ERROR;
        }
    }

    /**
     * Blocks in read until bytes arrive, then copies just the nbyte bytes read out of the
     * 2000-byte buffer. The copy goes to listeners on the reader thread; a count of 0 or -1
     * delivers nothing. An IOException from read propagates to ReaderThread.
     */
    private void readFromStream() throws IOException {
        logger.debug(TAG, "handleInputStream()");

        int nbyte;
        byte[] buffer = new byte[2000];

        nbyte = inputStream.read(buffer);

        if (nbyte > 0) {
            byte[] data = new byte[nbyte];
            System.arraycopy(buffer, 0, data, 0, nbyte);
            logger.debug(TAG, "read: " + ByteUtils.toSpacedHexString(data));
            listeners.notifyData(data);
        }
    }

    /**
     * Reads in a loop while running is true. cancel() only clears the flag, so a thread blocked in
     * read stops only after that read returns or throws.
     */
    private class ReaderThread extends Thread {
        public String address;
        private boolean running = true;

        public ReaderThread() {
        }

        public void cancel() {
            running = false;
            logger.debug(TAG, "ConnectedThread cancel");
        }

        public void run() {
            logger.debug(TAG, "ConnectedThread running");

            while (running) {
                try {
                    if (socket != null)
                        readFromStream();
                } catch (IOException e) {
                    // An IOException tears down the whole link through close() and ends this
                    // thread. Other exceptions are logged and reading goes on.
                    if (running)
                        logger.debug(TAG, "Connected thread IO exec: " + e.getMessage());
                    else
                        logger.debug(TAG, "Connected thread IO exec: " + e.getMessage() + "--by user");

                    // close() is synchronized, so if close() is already running on another thread
                    // this call waits for it. It then finds no socket, and closeSocket returns
                    // IO_ERROR without a second disconnect notification.
                    SppLink.this.close();
                    return;
                } catch (IndexOutOfBoundsException e) {
                    logger.debug(TAG, "Connected thread ioobe");
                    e.printStackTrace();

                } catch (Exception e) {
                    logger.debug(TAG, "Connected thread Except: " + e.getMessage());
                    e.printStackTrace();
                }
            }

            logger.debug(TAG, "ConnectedThread closed");
        }
    }

    // Polls the A2DP profile state until it connects or the error limit is reached.
    class ConnectableCheckTask extends TimerTask {
        @Override
        public void run() {
            // A missing or disabled adapter skips the poll without counting it, so time with
            // Bluetooth off does not use up the error limit.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled())
                return;

            logger.debug(TAG, "mConnectionErrorCounter = " + connectionErrorCount);
            logger.debug(TAG, "MAX_CONNECTION_ERROR = " + MAX_CONNECTION_ERROR);

            // From 0, 80 unconnected polls at 3 s each reach the limit after about 240 s. The
            // check then stops and reports CONNECTION_ERROR on this timer thread.
            if (connectionErrorCount >= MAX_CONNECTION_ERROR) {
                logger.debug(TAG, "Connection Timeout!!");

                stopCheckConnectable();
                listeners.notifyError(SppStatusCodes.CONNECTION_ERROR);

            } else {
                logger.debug(TAG, "checking profile");
                int state = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP);
                logger.debug(TAG, "profile state: " + state);

                // On connection the task stops polling (cancelling from inside the task lets this
                // run finish), waits 1 s on the timer thread and reports the profile. It then
                // starts the 6 s timer whose expiry clears the error count.
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    stopCheckConnectable();
                    SystemClock.sleep(1000);
                    listeners.notifyProfileConnected();
                    startStableConnectionTimer();
                } else {
                    connectionErrorCount++;
                }
            }
        }
    }

    /**
     * Replaces any pending stable timer. After 6000 ms the daemon timer clears
     * connectionErrorCount, but only while it is still the current stableTimer, so a timer
     * superseded just before firing cannot reset state belonging to its replacement.
     */
    void startStableConnectionTimer() {
        stopStableConnectionTimer();
        logger.debug(TAG, "startStableConnectionTimer");
        synchronized (lock) {

            final Timer timer = new Timer(true);
            stableTimer = timer;
            stableTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // Cancelling its own Timer ends that timer's thread after this one-shot
                        // task.
                        timer.cancel();
                        if (stableTimer == timer) {
                            connectionErrorCount = 0;
                            stableTimer = null;
                        }
                    }
                }
            }, 6000);
        }
    }

    /**
     * Only signals the reader to stop and drops the reference; it does not wait for the thread to
     * end.
     */
    public void stopConnectedThread() {
        synchronized (lock) {
            if (reader != null) {
                reader.cancel();
                reader = null;
            }
        }
    }

    void stopStableConnectionTimer() {
        logger.debug(TAG, "stopStableConnectionTimer");
        synchronized (lock) {
            if (stableTimer != null) {
                stableTimer.cancel();
                stableTimer = null;
            }
        }
    }

    /**
     * Needs the socket from a successful connectSocket. It gets both streams, starts a fresh
     * reader, and posts notifyReady to the main looper 100 ms later. Any failure clears connected
     * and returns IO_ERROR without closing the socket.
     */
    private int initStreams(BluetoothDevice device) {
        logger.debug(TAG, "doInit()");
        synchronized (lock) {
            try {
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();

                // The reader starts only after both streams are set, because readFromStream reads
                // inputStream.
                startConnectedThread(device.getAddress());

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listeners.notifyReady();
                    }
                }, 100);


            } catch (IOException e) {
                logger.error(TAG, "IOException:" + e.getMessage());
                connected = false;
                return SppStatusCodes.IO_ERROR;

            } catch (Exception e) {
                logger.error(TAG, "Exception:" + e.getMessage());
                connected = false;
                return SppStatusCodes.IO_ERROR;
            }

            return 0;
        }
    }

    /**
     * Delegates to the shared registry: nulls are ignored, and an existing name keeps its first
     * listener.
     */
    public void registerListener(String name, SppListener listener) {
        listeners.addListener(name, listener);
    }

    public void unregisterListener(String name) {
        listeners.removeListener(name);
    }


    /**
     * Second step after connect(): bluetoothAdapter and config come from connect, and the device
     * is looked up again from the configured address. Returns NOT_CONNECTED unless connect
     * succeeded, otherwise the result of initStreams.
     */
    @Override
    public int available() {
        var bluetoothDevice = bluetoothAdapter.getRemoteDevice(config.getName());
        if (bluetoothDevice == null) {
            logger.error(TAG, "Device not found.  Unable to connect.");
            return SppStatusCodes.NOT_CONNECTED;
        }

        if (!isConnected()) {
            logger.error(TAG, "not connected.");
            return SppStatusCodes.NOT_CONNECTED;
        }

        return initStreams(bluetoothDevice);
    }

    /**
     * Synchronized on SppLink, so two connects, or a connect and a close, cannot interleave. The
     * config must be an SppLinkConfig or the cast throws. A missing name, a missing or disabled
     * adapter, or an address that checkBluetoothAddress rejects returns CONNECTION_ERROR.
     */
    @Override
    public synchronized int connect(LinkConfig config) {
        logger.debug(TAG, "open: " + config.getName());
        // Stored before validation, so even a failed connect replaces the previous config.
        this.config = (SppLinkConfig) config;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || config.getName() == null) {
            logger.error(TAG, "BluetoothAdapter not initialized or invalid parameter.");
            return SppStatusCodes.CONNECTION_ERROR;
        }

        if (!bluetoothAdapter.isEnabled()) {
            logger.error(TAG, "mBluetoothAdapter is not enable.");
            return SppStatusCodes.CONNECTION_ERROR;
        }

        // checkBluetoothAddress is tested first because getRemoteDevice throws on a malformed
        // address rather than returning null.
        var bluetoothDevice = BluetoothAdapter.checkBluetoothAddress(config.getName())
                ? bluetoothAdapter.getRemoteDevice(config.getName()) : null;
        if (bluetoothDevice == null) {
            logger.error(TAG, "Device not found.  Unable to connect.");
            return SppStatusCodes.CONNECTION_ERROR;
        }

        return connectSocket(bluetoothDevice);
    }

    /**
     * Blocks in socket.connect() while holding lock, so write, timer control and reader control
     * wait until the attempt ends. On success it only sets connected and posts notifyConnected
     * after 100 ms; the streams are opened later by available().
     */
    private int connectSocket(BluetoothDevice device) {
        logger.debug(TAG, "Trying to connect" + device.getAddress());
        synchronized (lock) {
            try {
                // createSocket returns null on failure, and the null makes connect() throw
                // NullPointerException, which the generic catch turns into IO_ERROR.
                socket = createSocket(device);
                socket.connect();
                connected = true;

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listeners.notifyConnected();
                    }
                }, 100);

            } catch (IOException e) {
                logger.error(TAG, "IOException:" + e.getMessage());
                connected = false;
                // The socket that failed to connect is released here; closeSocket would also
                // report a disconnect that the failed connect already reports.
                try {
                    socket.close();
                } catch (IOException closeError) {
                    logger.error(TAG, "IOException:" + closeError.getMessage());
                }
                return SppStatusCodes.IO_ERROR;

            } catch (Exception e) {
                logger.error(TAG, "Exception:" + e.getMessage());
                connected = false;
                return SppStatusCodes.IO_ERROR;
            }

            return 0;
        }
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    /**
     * Cancels any running check and counts a restart within 6 s of the last profile connection as
     * one more error. It then either notifies onCheckConnectable and polls every 3 s, starting
     * after 3 s, or at 80 errors reports CONNECTION_ERROR without polling. A link dropping 2 s
     * after connecting raises the count from 0 to 1.
     */
    @Override
    public void startCheckConnectable() {
        logger.debug(TAG, "startCheckConnectable");
        synchronized (lock) {
            if (checkTimer != null) {
                checkTimer.cancel();
                checkTimer = null;
            }

            if (stableTimer != null) {
                logger.debug(TAG, "mConnectionErrorCounter = " + connectionErrorCount);
                connectionErrorCount++;
            }

            if (connectionErrorCount < MAX_CONNECTION_ERROR) {
                listeners.notifyCheckConnectable();
                checkTimer = new Timer();
                checkTimer.schedule(new ConnectableCheckTask(), CHECK_INTERVAL_MS, CHECK_INTERVAL_MS);
            } else {
                listeners.notifyError(SppStatusCodes.CONNECTION_ERROR);
            }
        }
    }

    @Override
    public void stopCheckConnectable() {
        logger.debug(TAG, "stopCheckConnectable");
        synchronized (lock) {
            if (checkTimer != null) {
                checkTimer.cancel();
                checkTimer = null;
            }
        }
    }

    /**
     * Stops the reader before closing the streams and socket, and returns closeSocket's result,
     * which is 0 only when an open socket was closed.
     */
    @Override
    public synchronized int close() {
        logger.debug(TAG, "close()");
        stopConnectedThread();
        return closeSocket();
    }


    /**
     * Writes under lock. Any failure, including a null outputStream because available() has not
     * run, closes the whole link and returns 1 rather than an SppStatusCodes value.
     */
    @Override
    public int write(byte[] data) {
        logger.debug(TAG, "write: " + ByteUtils.toSpacedHexString(data));

        boolean failed = false;
        synchronized (lock) {
            try {
                outputStream.write(data);
            } catch (Exception e) {
                logger.error(TAG, "IOException" + e.getMessage());
                failed = true;
            }
        }
        // close() runs after lock is released, keeping the order close() itself uses: the SppLink
        // monitor first, then lock.
        if (failed) {
            this.close();
            return 1;
        }

        return 0;
    }

    /**
     * Cancels any previous reader first; that reader may still finish a blocked read before it
     * stops.
     */
    public void startConnectedThread(String address) {
        stopConnectedThread();

        synchronized (lock) {

            reader = new ReaderThread();
            reader.address = address;
            reader.start();
        }
    }

    /**
     * Builds the socket from the service UUID in config through the SDP service record, and
     * returns null instead of throwing on failure.
     */
    private BluetoothSocket createSocket(BluetoothDevice device) {
        logger.error(TAG, "createRfcomm: " + config.getServiceUuid().toString());
        try {
            return device.createRfcommSocketToServiceRecord(config.getServiceUuid());
        } catch (Exception e) {
            return null;
        }
    }
}
