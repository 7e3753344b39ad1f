/*
 * Wraps Android's BluetoothGatt for one peer behind the PhysicalLink interface and runs GATT
 * operations one at a time through a request queue. Public methods check the link with
 * isConnected, wrap the operation in a GattRequest and call enqueueRequest. processNextRequest
 * polls one request, and executeRequest arms a timeout timer and starts the platform call. The
 * matching gattCallback method then either retries through retryCurrentRequest or posts
 * processNextRequest on the main-thread handler. Scanning for the peer runs separately under the
 * scanning flag, results go out through GattCallbackRegistry, and state shared across threads is
 * guarded by lock.
 */
package com.lorvevel.liblinker.physical.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lorvevel.liblinker.constant.ServiceUuids;
import com.lorvevel.liblinker.model.GattLinkConfig;
import com.lorvevel.liblinker.model.LinkConfig;
import com.lorvevel.liblinker.physical.PhysicalLink;
import com.lorvevel.libutils.ByteUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Drives one Android GATT link. Requests run one at a time: currentRequest is the request in
 * flight, and each success callback posts processNextRequest to start the next. Before connect
 * has run, isConnected and most methods fail because linkParam and bluetoothAdapter are still
 * null.
 */
public class GattController extends PhysicalLink {
    private static final String TAG3 = "GattController";
    /**
     * Set by connect from the cast LinkConfig. Its name is used as the peer's Bluetooth address,
     * and its service, tx and rx UUIDs and its payload drive the characteristic lookup and scan
     * matching.
     */
    GattLinkConfig linkParam;
    BluetoothAdapter bluetoothAdapter = null;
    BluetoothManager bluetoothManager;
    BluetoothGatt bluetoothGatt;
    boolean connecting = false;
    /**
     * True from startCheckConnectable until stopCheckConnectable. The delayed scan start checks it
     * again, so a stop during the 1000 ms delay prevents the scan.
     */
    boolean scanning = false;
    /**
     * Guards currentRequest, requestQueue, both timers and scanning. The synchronized public
     * methods lock the controller instance instead, which is a separate monitor.
     */
    private Object lock = new Object();
    /**
     * Main-looper handler used to post processNextRequest, so the next request starts outside the
     * callback that finished the previous one.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private GattCallbackRegistry dispatcher = GattCallbackRegistry.getInstance();
    private ConcurrentLinkedQueue<GattRequest> requestQueue = new ConcurrentLinkedQueue<>();
    /**
     * Null only while no request is in flight; enqueueRequest uses this to decide whether it must
     * start the queue itself.
     */
    private GattRequest currentRequest = null;
    /**
     * Recreated on each execution of a request and cancelled when the next request is polled or
     * when retries run out.
     */
    private Timer timeoutTimer = null;
    private Timer scanTimer = null;
    /**
     * A scan window of 240000 ms (4 minutes), after which ScanTimeoutTask stops the scan.
     */
    private final int scanTimeoutMillis = 240000;
    /**
     * Filled by GattInitThread from the service named in linkParam. write sends on the tx
     * characteristic, and notifications are enabled on the rx one.
     */
    BluetoothGattCharacteristic txCharacteristic = null;
    BluetoothGattCharacteristic rxCharacteristic = null;
    Context context = null;

    public GattController(Context context) {
        this.context = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    @Override
    public int write(byte[] data) {
        // STATUS_OK here only means the write was queued; its outcome arrives later in
        // onCharacteristicWrite.
        return writeCharacteristic(txCharacteristic, data);
    }

    /**
     * Returns the platform's cached service list for the current handle, which Android fills only
     * after a service discovery has completed.
     */
    public synchronized List<BluetoothGattService> getSupportedGattServices() {
        logger.info(TAG3, "getSupportedGattServices()");
        if (isConnected() == false) {
            logger.warn(TAG3, linkParam.getName() + " is not connected!");
            return null;
        }
        return bluetoothGatt.getServices();
    }

    public synchronized void initGattServices() {
        // The service list is taken at call time, so services discovered after this call are not
        // seen by the thread.
        new GattInitThread(bluetoothGatt.getServices()).start();
    }

    /**
     * Matches the service by comparing UUID strings case-insensitively; if several services share
     * the UUID, the last one in the list wins. Returns null when the link is down or no service
     * matches. UUID.fromString throws IllegalArgumentException for a malformed characteristic
     * UUID.
     */
    public synchronized BluetoothGattCharacteristic getCharacteristic(String serviceUuid, String characteristicUuid) {
        logger.info(TAG3, "getCharacteristic, serviceUUID= "+ serviceUuid + ", charUUID= "+ characteristicUuid);
        if (isConnected() == false) {
            logger.warn(TAG3, linkParam.getName() + " is not connected!");
            return null;
        }

        //Find the requested service
        BluetoothGattService targetService = null;
        for (BluetoothGattService tmpService : bluetoothGatt.getServices()) {
            if (tmpService == null) continue;
            if (tmpService.getUuid() == null) continue;
            if (serviceUuid.equalsIgnoreCase(tmpService.getUuid().toString())) {
                targetService = tmpService;
            }
        }
        if (targetService == null) {
            logger.warn(TAG3, "targetService is null");
            return null;
        }

        //Find the requested characteristic
        return targetService.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    @Override
    public int connect(LinkConfig link) {
        logger.info(TAG3, "open()");

        if (link == null) {
            logger.warn(TAG3, "linkParam is invalid");
            return GattStatusCodes.ERROR_INVALID_PARAM;
        }
        // A LinkConfig that is not a GattLinkConfig throws ClassCastException here.
        linkParam = (GattLinkConfig) link;

        //Init Bluetooth Adapter and get device Bluetooth address
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The config's name is used as the peer's MAC address.
        String bdAddr = linkParam.getName();
        if ((bluetoothAdapter == null) || (bdAddr == null)) {
            logger.warn(TAG3, "BluetoothAdapter not initialized or invalid parameter.");
            return GattStatusCodes.ERROR_INVALID_PARAM;
        }

        //Reject if already connected, otherwise close the stale GATT.
        if (bluetoothGatt != null) {
            if (isConnected()) {
                logger.info(TAG3, bdAddr + " is already connected!");
                return GattStatusCodes.ERROR_ALREADY_CONNECTED;
            }
            closeGatt();
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bdAddr);
        if (device == null) {
            logger.warn(TAG3, "Device not found.  Unable to connect.");
            return GattStatusCodes.ERROR_INVALID_PARAM;
        }

        // This request is not queued; only its device link is handed to the private connect.
        GattRequest request = GattRequest.forConnect(device);
        request.setTimeoutMillis(10000);
        return connect(request.getGattDeviceLink());
    }

    /**
     * Drops the GATT handle, the request in flight and every queued request. The next
     * enqueueRequest then finds currentRequest null and starts the queue afresh. A timeout timer
     * left running finds currentRequest null and reports nothing.
     */
    private void closeGatt() {
        logger.info(TAG3, "closeGatt()");
        synchronized (lock) {
            if (bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
            currentRequest = null;
            requestQueue.clear();
        }
    }

    /**
     * Resolves the tx and rx characteristics from a service list and then queues enabling
     * notifications on rx. Either failure is reported through dispatchRequestError with
     * ERROR_CHARACTERISTIC_NOT_FOUND and a null request type.
     */
    class GattInitThread extends Thread {
        final List<BluetoothGattService> services;

        public GattInitThread(List<BluetoothGattService> services) {
            this.services = services;
        }

        /**
         * Looks only at services whose UUID equals the configured service UUID. Within them, a
         * characteristic matching the tx UUID becomes tx, otherwise one matching the rx UUID
         * becomes rx, and later matches overwrite earlier ones. Returns true only if both were
         * found, though either field may already be set when it returns false.
         */
        private boolean findTxRxCharacteristics(List<BluetoothGattService> services) {
            boolean isTxCharcFound = false;
            boolean isRxCharcFound = false;

            for (BluetoothGattService tmpService : services) {
                if (tmpService.getUuid().equals(linkParam.getServiceUuid()) == false) continue;
                for (BluetoothGattCharacteristic tmpCharc : tmpService.getCharacteristics()) {
                    UUID uuid = tmpCharc.getUuid();
                    if (uuid.equals(linkParam.getTxUuid())) {
                        logger.info(TAG3, "Tx Characteristic found");
                        isTxCharcFound = true;
                        txCharacteristic = tmpCharc;
                    } else if (uuid.equals(linkParam.getRxUuid())) {
                        logger.info(TAG3, "Rx Characteristic found");
                        isRxCharcFound = true;
                        rxCharacteristic = tmpCharc;
                    }
                }
            }

            return (isTxCharcFound && isRxCharcFound);
        }

        @Override
        public void run() {
            logger.info(TAG3, "GattInitThread is running");
            //Find Tx & Rx, then enable notification on Rx
            boolean ret = findTxRxCharacteristics(services);
            if (ret == false) {
                logger.warn(TAG3, "failed in isTxRxCharcFound");
                dispatcher.dispatchRequestError(bluetoothGatt, null, GattStatusCodes.ERROR_CHARACTERISTIC_NOT_FOUND);
                return;
            }
            // setNotification only queues the descriptor write, so true means queued; the
            // descriptor result arrives in onDescriptorWrite.
            ret = setNotification(rxCharacteristic, true);
            if (ret == false) {
                logger.warn(TAG3, "failed in setNotification");
                // The same error code is reported when rx lacks the notify property or the link is
                // down.
                dispatcher.dispatchRequestError(bluetoothGatt, null, GattStatusCodes.ERROR_CHARACTERISTIC_NOT_FOUND);
                return;
            }
        }
    }

    /**
     * The listener is stored in the registry under name, and unregisterListener removes it by that
     * same name.
     */
    public void registerListener(String name, GattEventListener handler) {
        dispatcher.addListener(name, handler);
    }

    public void unregisterListener(String name) {
        dispatcher.removeListener(name);
    }

    @Override
    public int close() {
        logger.info(TAG3, "close()");

        if (isConnected() == false) {
            logger.info(TAG3, linkParam.getName() + " is not connected!");
            return GattStatusCodes.ERROR_NOT_CONNECTED;
        }

        GattRequest request = GattRequest.forDisconnect(bluetoothGatt);
        enqueueRequest(request);
        return GattStatusCodes.STATUS_OK;
    }

    /**
     * When connected, queues a DISCOVER_SERVICES request and returns STATUS_OK, so the
     * onServicesDiscovered that advances the queue answers a request of its own.
     */
    @Override
    public int available() {
        if (isConnected() == false) {
            logger.info(TAG3, linkParam.getName() + " is not connected!");
            return GattStatusCodes.ERROR_NOT_CONNECTED;
        }
        enqueueRequest(GattRequest.forDiscoverServices(bluetoothGatt));
        return GattStatusCodes.STATUS_OK;
    }

    @Override
    public boolean isConnected() {
        // Asks BluetoothManager for the system's GATT connection state for the configured address
        // rather than tracking the callback state, so the answer is not tied to this controller's
        // handle.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(linkParam.getName());
        if (device == null) {
            logger.error(TAG3, "Device not found.");
            return false;
        }
        return bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Checks the notify property before queuing. The characteristic and its descriptor are changed
     * only when the request runs in doSetNotification.
     */
    public synchronized boolean setNotification(BluetoothGattCharacteristic characteristic, boolean isEnabled) {
        logger.info(TAG3, "setNotification(), charUUID= "+ characteristic.getUuid().toString()+ ", isEnabled=" + isEnabled);
        if (isConnected() == false) {
            logger.warn(TAG3, linkParam.getName() + " is not connected!");
            return false;
        }

        final int charaProp = characteristic.getProperties();
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            logger.warn(TAG3, "Cannot find PROPERTY_NOTIFY");
            return false;
        }

        GattRequest request = GattRequest.forSetNotification(bluetoothGatt, characteristic, isEnabled);
        enqueueRequest(request);
        return true;
    }

    /**
     * The priority travels in the request as its status value and is read back with getStatus in
     * doSetConnectionPriority.
     */
    public synchronized boolean setConnectionPriority(int priority) {
        logger.info(TAG3, "setConnectionPriority(), priority= " + priority);
        if (isConnected() == false) {
            logger.warn(TAG3, linkParam.getName() + " is not connected!");
            return false;
        }
        GattRequest request = GattRequest.forSetConnectionPriority(bluetoothGatt, priority);
        enqueueRequest(request);
        return true;
    }

    /**
     * True only means the read was queued. On success onCharacteristicRead advances the queue, and
     * on failure it goes through the retry path.
     */
    public synchronized boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        logger.info(TAG3, "readCharacteristic()");
        if (isConnected() == false) {
            logger.warn(TAG3, linkParam.getName() + " is not connected!");
            return false;
        }

        GattRequest request = GattRequest.forReadCharacteristic(bluetoothGatt, characteristic);
        enqueueRequest(request);
        return true;
    }

    /**
     * The value stays in the request and is set on the characteristic only when
     * doWriteCharacteristic runs, so several queued writes to one characteristic each send their
     * own bytes.
     */
    public synchronized int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        logger.info(TAG3, "writeCharacteristic, charUUID= "+ characteristic.getUuid().toString()+ ", data= "+ ByteUtils.toSpacedHexString(value));
        if (isConnected() == false) {
            logger.warn(TAG3, linkParam.getName() + " is not connected!");
            return GattStatusCodes.ERROR_NOT_CONNECTED;
        }

        //Create Gatt Request and enqueue it.
        GattRequest request = GattRequest.forWriteCharacteristic(bluetoothGatt, characteristic, value);
        enqueueRequest(request);
        return  GattStatusCodes.STATUS_OK;
    }

    /**
     * Appends under lock and starts processing only when nothing is in flight; otherwise the
     * request waits for the current request's callback to post processNextRequest. When the
     * controller is idle, processNextRequest runs on the caller's thread, so the platform call
     * starts before this method returns.
     */
    private void enqueueRequest(GattRequest request) {
        synchronized (lock) {
            requestQueue.offer(request);
            if (currentRequest == null) {
                processNextRequest();
            }
        }
    }

    /**
     * Stops any scan first, then opens the GATT with autoConnect false, forcing the LE transport
     * from Android M on. The new handle replaces bluetoothGatt, and all its callbacks arrive in
     * gattCallback.
     */
    private int connect(GattDeviceLink deviceLink) {
        logger.info(TAG3, "Trying to connect gatt: " + deviceLink.getDevice().getAddress());
        stopCheckConnectable();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            bluetoothGatt = deviceLink.getDevice().connectGatt(context, false, gattCallback);
        } else {
            bluetoothGatt = deviceLink.getDevice().connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        }
        if (bluetoothGatt == null) {
            logger.warn(TAG3,  "connectGatt return null");
            return GattStatusCodes.ERROR_INVALID_PARAM;
        }
        return GattStatusCodes.STATUS_OK;
    }

    /**
     * Starts discovery at once, outside the queue, and returns whether the platform accepted the
     * start.
     */
    public synchronized boolean startServiceDiscovery() {
        logger.info(TAG3, "discoverServices()");
        if (!isConnected()) {
            logger.warn(TAG3, linkParam.getName() + " is not connected!");
            return false;
        }
        logger.info(TAG3, "Attempting to start service discovery");
        return bluetoothGatt.discoverServices();
    }

    @Override
    public void startCheckConnectable() {
        synchronized (lock) {
            if (!scanning) {
                scanning = true;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        synchronized (lock) {
                            if (!scanning) return;
                            logger.info(TAG3, "startLeScan");
                            bluetoothAdapter.startLeScan(leScanCallback);
                            scanTimer = new Timer();
                            scanTimer.schedule(new ScanTimeoutTask(), scanTimeoutMillis);
                            dispatcher.dispatchScanStopped();
                        }
                    }
                }, 1000);
            }
        }

    }

    @Override
    public void stopCheckConnectable() {
        synchronized (lock) {
            if (scanning) {
                logger.info(TAG3, "stopLeScan");
                scanning = false;
                if (scanTimer != null) {
                    scanTimer.cancel();
                    scanTimer = null;
                }
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }
    }

    /**
     * A device matches when its address equals the configured name or its whole scan record equals
     * the configured payload. On a match the scan stops, and dispatchDeviceFound is posted 1000 ms
     * later with the device address.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] payload) {
            if (device.getName() == null) {
                logger.info(TAG3, "Scanned LE Device: " + "Unknown device" + ", " + device.getAddress());
            } else {
                logger.info(TAG3, "Scanned LE Device: " + device.getName() + ", " + device.getAddress());
            }

            boolean matchDeviceAddress = device.getAddress().equals(linkParam.getName());
            // Arrays.equals compares length as well as content, so the configured payload must
            // match the full scan record, including any trailing bytes.
            boolean matchPayload = Arrays.equals(payload, linkParam.getPayload());
            if (matchDeviceAddress || matchPayload) {
                stopCheckConnectable();
                logger.info(TAG3, "target bdAddr= "+ device.getAddress());
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        dispatcher.dispatchDeviceFound(device.getAddress());
                    }
                }, 1000);
            }
        }
    };

    /**
     * Queues the MTU request. The value the stack settles on arrives through onMtuChanged and
     * dispatchMtuChanged.
     */
    public synchronized boolean setMtu(int mtu) {
        logger.info(TAG3, "setMtu(), mtu= "+ mtu);
        if (isConnected() == false) {
            logger.warn(TAG3, linkParam.getName() + " is not connected!");
            return false;
        }
        GattRequest request = GattRequest.forSetMtu(bluetoothGatt, mtu);
        enqueueRequest(request);
        return true;
    }

    /**
     * Cancels the previous timeout, polls the next request into currentRequest and starts it. If
     * the platform refuses the start, the error is dispatched and another processNextRequest is
     * posted, so failing requests are drained one after another instead of stalling the queue. An
     * empty queue leaves currentRequest null, which marks the controller idle.
     */
    private void processNextRequest() {
        synchronized (lock) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            currentRequest = requestQueue.poll();
            if (currentRequest == null) {
                return;
            }
            if (!executeRequest(currentRequest)) {
                logger.warn(TAG3, "executeRequest failed: " + currentRequest.getType());
                dispatcher.dispatchRequestError(currentRequest.getGatt(), currentRequest.getType().toString(), BluetoothGatt.GATT_FAILURE);
                handler.post(this::processNextRequest);
            }
        }
    }

    /**
     * Only asks the stack to disconnect. The DISCONNECT request stays current until
     * onConnectionStateChange calls closeGatt, which clears the queue.
     */
    private int disconnect(BluetoothGatt gatt) {
        logger.info(TAG3, "Trying to disconnect gatt: " + gatt.getDevice().getAddress());
        gatt.disconnect();
        return GattStatusCodes.STATUS_OK;
    }

    /**
     * Runs the same request again without polling the queue. Returns false when nothing is in
     * flight or the retry count has reached the attempts, and then also stops the timeout timer.
     */
    private boolean retryCurrentRequest() {
        synchronized (lock) {
            // Example: with attempts 3 and retryCount 0, the request is run again with retryCount
            // 1, 2 and 3, then this returns false, so it runs four times in total.
            if (currentRequest == null || currentRequest.getRetryCount() >= currentRequest.getAttempts()) {
                if (timeoutTimer != null) {
                    timeoutTimer.cancel();
                    timeoutTimer = null;
                }
                return false;
            }
            currentRequest.setRetryCount(currentRequest.getRetryCount() + 1);
            // A false result from the platform call is returned as is, and callers treat it the
            // same as exhausted retries: they dispatch the error and close the GATT.
            return executeRequest(currentRequest);
        }
    }

    /**
     * Arms a fresh timeout before starting the platform operation, then branches on the request
     * type. CONNECT, DISCONNECT and DISCOVER_SERVICES turn a status code into a boolean; the other
     * types return the helper's result directly. Any exception thrown while starting is logged and
     * reported as false.
     */
    private boolean executeRequest(final GattRequest request) {
        try {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            timeoutTimer = new Timer();
            // RequestTimeoutTask only reports the timeout and leaves currentRequest in place.
            timeoutTimer.schedule(new RequestTimeoutTask(), request.getTimeoutMillis());
            switch (request.getType()) {
                case CONNECT:
                    if (connect(request.getGattDeviceLink()) != GattStatusCodes.STATUS_OK) return false;
                    break;
                case DISCONNECT:
                    if (disconnect(request.getGatt()) != GattStatusCodes.STATUS_OK) return false;
                    break;
                case DISCOVER_SERVICES:
                    if (doDiscoverServices() != GattStatusCodes.STATUS_OK) return false;
                    break;
                case SET_MTU:
                    return doSetMtu(request.getSetMtuRequest());
                case SET_CONNECTION_PRIORITY:
                    return doSetConnectionPriority(request.getGattStatusLink());
                case SET_NOTIFICATION:
                    return doSetNotification(request.getSetNotificationRequest());
                case WRITE_CHARACTERISTIC:
                    return doWriteCharacteristic(request.getWriteCharacteristicRequest());
                case READ_CHARACTERISTIC:
                    return doReadCharacteristic(request.getReadCharacteristicRequest());
                case WRITE_DESCRIPTOR:
                    return doWriteDescriptor(request.getWriteDescriptorRequest());
                default:
                    return false;
            }
        } catch (Exception e) {
            logger.warn(TAG3, e.getMessage());
            return false;
        }
        return true;
    }

    private boolean doSetMtu(SetMtuRequest request) {
        logger.info(TAG3, "doSetMTU()");

        if (isConnected() == false) {
            logger.warn(TAG3, "GATT is not connected");
            return false;
        }

        // True only means the request was sent; the result arrives in onMtuChanged.
        return bluetoothGatt.requestMtu(request.getMtu());
    }

    private boolean doSetConnectionPriority(GattStatusLink request) {
        logger.info(TAG3, "doSetConnectionPriority()");

        if (isConnected() == false) {
            logger.warn(TAG3, "GATT is not connected");
            return false;
        }

        bluetoothGatt.requestConnectionPriority(request.getStatus());
        // No GATT callback answers this request, so the queue moves on from here.
        handler.post(this::processNextRequest);
        return true;
    }

    /**
     * Takes two steps: the local setCharacteristicNotification, then a write of the client
     * configuration descriptor to the peer. The request completes in onDescriptorWrite.
     */
    private boolean doSetNotification(SetNotificationRequest request) {
        logger.info(TAG3, "doSetNotification()");

        if (isConnected() == false) {
            logger.warn(TAG3, "GATT is not connected");
            return false;
        }

        boolean ret = bluetoothGatt.setCharacteristicNotification(request.getCharacteristic(), request.isEnabled());
        if (ret == false) {
            logger.warn(TAG3, "setCharacteristicNotification return false");
            return false;
        }

        // A characteristic without this descriptor cannot be subscribed, so the request fails
        // here.
        BluetoothGattDescriptor descriptor = request.getCharacteristic().getDescriptor(ServiceUuids.CLIENT_CONFIG_DESCRIPTOR);
        if (descriptor == null) {
            logger.warn(TAG3, "getDescriptor return null");
            return false;
        }

        descriptor.setValue(request.isEnabled() ?
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

        BluetoothGattCharacteristic ch = descriptor.getCharacteristic();
        // The characteristic is switched to WRITE_TYPE_DEFAULT for the descriptor write, and its
        // own write type is set back once writeDescriptor has accepted the write.
        int originWriteType = ch.getWriteType();
        ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        ret = bluetoothGatt.writeDescriptor(descriptor);
        if (ret == false) {
            logger.warn(TAG3, "writeDescriptor return false");
            return false;
        }
        ch.setWriteType(originWriteType); //restore
        return true;
    }

    /**
     * The bytes are put on the shared characteristic object just before the write starts, using
     * whatever write type the characteristic currently has.
     */
    private boolean doWriteCharacteristic(WriteCharacteristicRequest request) {
        logger.info(TAG3,"doWriteCharacteristic()");

        if (isConnected() == false) {
            logger.warn(TAG3, "GATT is not connected");
            return false;
        }

        BluetoothGattCharacteristic ch = request.getCharacteristic();
        boolean ret = ch.setValue(request.getValue());
        if (ret == false) {
            logger.warn(TAG3, "characteristic.setValue return false");
            return false;
        }
        ret = bluetoothGatt.writeCharacteristic(ch);
        return ret;
    }

    private boolean doReadCharacteristic(ReadCharacteristicRequest request) {
        logger.info(TAG3, "doReadCharacteristic()");

        if (isConnected() == false) {
            logger.warn(TAG3, "GATT is not connected");
            return false;
        }

        BluetoothGattCharacteristic ch = request.getCharacteristic();
        // Completion arrives in onCharacteristicRead, where a failure status is retried.
        boolean ret = bluetoothGatt.readCharacteristic(ch);
        return ret;
    }

    /**
     * Writes value to the descriptor named by descriptorUuid under the request's characteristic,
     * using the same write-type switch as doSetNotification.
     */
    private boolean doWriteDescriptor(WriteDescriptorRequest request) {
        logger.info(TAG3, "doWriteDescriptor()");

        if (isConnected() == false) {
            logger.warn(TAG3, "GATT is not connected");
            return false;
        }

        boolean ret;
        BluetoothGattDescriptor descriptor = request.getCharacteristic().getDescriptor(request.getDescriptorUuid());
        if (descriptor == null) {
            logger.warn(TAG3, "getDescriptor return null");
            return false;
        }

        descriptor.setValue(request.getValue());
        BluetoothGattCharacteristic ch = descriptor.getCharacteristic();
        int originWriteType = ch.getWriteType();
        ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        ret = bluetoothGatt.writeDescriptor(descriptor);
        if (ret == false) {
            logger.warn(TAG3, "writeDescriptor return false");
            return false;
        }
        ch.setWriteType(originWriteType); //restore
        // The request's characteristic is written too, as a queued request after the descriptor write.
        enqueueRequest(GattRequest.forWriteCharacteristic(bluetoothGatt, request.getCharacteristic(), request.getCharacteristic().getValue()));
        return true;
    }

    /**
     * Returns ERROR_NOT_CONNECTED when there is no handle or no connection, and
     * ERROR_DISCOVERY_FAILED when discoverServices refuses to start.
     */
    private int doDiscoverServices()  {
        logger.info(TAG3, "doDiscoverServices()");

        if (bluetoothGatt == null) {
            logger.warn(TAG3, "gatt is null");
            return GattStatusCodes.ERROR_NOT_CONNECTED;
        }
        if (!isConnected()) {
            logger.warn(TAG3, "gatt is not connected");
            return GattStatusCodes.ERROR_NOT_CONNECTED;
        }
        logger.info(TAG3, "discoverServices: " + bluetoothGatt.getDevice().getAddress());
        return bluetoothGatt.discoverServices() ? GattStatusCodes.STATUS_OK : GattStatusCodes.ERROR_DISCOVERY_FAILED;
    }

    /**
     * Each callback method is synchronized on this callback object, not on lock. Every failure
     * path retries the current request, and once retries are exhausted or a retry fails to start,
     * it dispatches the error with the current request type and closes the GATT, dropping all
     * queued requests. On success, the read, write, descriptor, MTU and discovery callbacks post
     * processNextRequest.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // Repeated reports of the same state are ignored. Because it starts as disconnected, a
        // first report of STATE_DISCONNECTED is dropped as well.
        private int lastConnectionState = BluetoothProfile.STATE_DISCONNECTED;

        @Override
        public synchronized void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            String deviceName = gatt.getDevice().getName();
            String deviceAddress = gatt.getDevice().getAddress();
            logger.info(TAG3, deviceName + "(" + deviceAddress + "): onCharacteristicChanged, " + "characteristic UUID = " + characteristic.getUuid().toString());
            // Notifications are forwarded as they arrive and do not touch the queue.
            dispatcher.dispatchCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public synchronized void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            String deviceName = gatt.getDevice().getName();
            String deviceAddress = gatt.getDevice().getAddress();
            logger.info(TAG3, deviceName + "(" + deviceAddress + "): onCharacteristicRead, " + "characteristic UUID = " + characteristic.getUuid().toString() + ", status = " + status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (!retryCurrentRequest()) {
                    if (currentRequest != null) {
                        dispatcher.dispatchRequestError(gatt, currentRequest.getType().toString(), status);
                    }
                    closeGatt();
                }
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    processNextRequest();
                }
            });
        }

        @Override
        public synchronized void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            String deviceName = gatt.getDevice().getName();
            String deviceAddress = gatt.getDevice().getAddress();
            logger.info(TAG3, deviceName + "(" + deviceAddress + "): onCharacteristicWrite, " + "characteristic UUID = " + characteristic.getUuid().toString() + ", status = " + status);

            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (!retryCurrentRequest()) {
                    if (currentRequest != null) {
                        dispatcher.dispatchRequestError(gatt, currentRequest.getType().toString(), status);
                    }
                    closeGatt();
                }
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    processNextRequest();
                }
            });
        }

        @Override
        public synchronized void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            String deviceName = gatt.getDevice().getName();
            String deviceAddress = gatt.getDevice().getAddress();
            logger.info(TAG3, deviceName + "(" + deviceAddress + "): onConnectionStateChange, status = " + status + ", newState = " + newState);

            //Close old gatt when disconnected
            if (lastConnectionState == newState) return;
            lastConnectionState = newState;
            // Any disconnect, requested or not, closes the GATT and drops all pending requests
            // before listeners are told.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                closeGatt();
                dispatcher.dispatchDisconnected(gatt);
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Connecting does not by itself start service discovery or the queue; callers use
                // available or startServiceDiscovery next.
                dispatcher.dispatchConnected(gatt);
            } else {
                // Connecting and disconnecting states with a failing status go through the usual
                // retry path.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    if (!retryCurrentRequest()) {
                        if (currentRequest != null) {
                            dispatcher.dispatchRequestError(gatt, currentRequest.getType().toString(), status);
                        }
                        closeGatt();
                        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            dispatcher.dispatchDisconnected(gatt);
                        }
                    }
                    return;
                }
            }
        }

        @Override
        public synchronized void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            String deviceName = gatt.getDevice().getName();
            String deviceAddress = gatt.getDevice().getAddress();
            logger.info(TAG3, deviceName + "(" + deviceAddress + "): onDescriptorWrite, " + "descriptor UUID = " + descriptor.getUuid().toString() + ", status = " + status);
            // GATT_INVALID_ATTRIBUTE_LENGTH is accepted here as if it were success.
            if (status != BluetoothGatt.GATT_SUCCESS && status != BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH) {
                if (!retryCurrentRequest()) {
                    if (currentRequest != null) {
                        dispatcher.dispatchRequestError(gatt, currentRequest.getType().toString(), status);
                    }
                    closeGatt();
                }
                return;
            }
            dispatcher.dispatchNotificationSet(
                    gatt,
                    currentRequest.getSetNotificationRequest().getCharacteristic(),
                    currentRequest.getSetNotificationRequest().isEnabled(),
                    status);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    processNextRequest();
                }
            });
        }

        @Override
        public synchronized void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            String deviceName = gatt.getDevice().getName();
            String deviceAddress = gatt.getDevice().getAddress();
            logger.info(TAG3, deviceName + "(" + deviceAddress + "): onMtuChanged, status = " + status + ", mtu = "+ mtu);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (!retryCurrentRequest()) {
                    if (currentRequest != null) {
                        dispatcher.dispatchRequestError(gatt, currentRequest.getType().toString(), status);
                    }
                    closeGatt();
                }
                return;
            }
            // The negotiated mtu goes to listeners before the queue moves on.
            dispatcher.dispatchMtuChanged(gatt, mtu, status);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    processNextRequest();
                }
            });
        }

        @Override
        public synchronized void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            String deviceName = gatt.getDevice().getName();
            String deviceAddress = gatt.getDevice().getAddress();
            logger.info(TAG3, deviceName + "("+ deviceAddress + "): onServicesDiscovered, status = " + status);
            if (status != BluetoothGatt.GATT_SUCCESS) {
                if (!retryCurrentRequest()) {
                    if (currentRequest != null) {
                        dispatcher.dispatchRequestError(gatt, currentRequest.getType().toString(), status);
                    }
                    closeGatt();
                }
                return;
            }
            // Listeners are told before the next request is posted, so one that calls
            // initGattServices here already sees the discovered services.
            dispatcher.dispatchServicesDiscovered(gatt, status);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    processNextRequest();
                }
            });
        }
    };

    /**
     * Runs on the Timer's own thread and reads currentRequest under lock. It only reports the
     * timeout, so the request stays in flight afterwards.
     */
    class RequestTimeoutTask extends TimerTask {
        @Override
        public void run() {
            synchronized (lock) {
                GattRequest currentRequest = GattController.this.currentRequest;
                if (currentRequest != null) {
                    dispatcher.dispatchRequestTimeout(
                            currentRequest.getGatt(),
                            currentRequest.getType().toString(),
                            currentRequest.getTimeoutMillis());
                }
            }
        }
    }

    /**
     * Ends a scan that found nothing within scanTimeoutMillis and reports it as an error with
     * request type "SCAN" and a null GATT.
     */
    class ScanTimeoutTask extends TimerTask {
        @Override
        public void run() {
            stopCheckConnectable();
            dispatcher.dispatchRequestError(null, "SCAN", GattStatusCodes.ERROR_INVALID_PARAM);
        }
    }

}
