/*
 * Runs one BLE link through BluetoothGatt. A(device) builds an h request, and enqueue hands that
 * request to connect(). Once connected, services are discovered, the subclass's b_2 checks them
 * (d) and queues its set-up requests (j), and when that queue first drains the link is marked
 * ready. Every other request waits in a FIFO queue and starts only after the one before it
 * completes or fails. Public entry points and GATT callbacks post their work to a main-looper
 * handler, so the queue, current and the link flags change on one thread.
 */
package com.obvelio.android.ble;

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
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obvelio.android.ble.callback.e;
import com.obvelio.android.ble.callback.f;
import com.obvelio.android.ble.callback.g;
import com.obvelio.android.ble.callback.i;
import com.obvelio.android.ble.callback.m;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A BLE link manager: connects to one device through Android's BluetoothGatt, lets the subclass
 * check the device's services (b_2.d) and set the link up (b_2.j), then runs the requests put to
 * it one at a time on the main thread (writes, notifications, MTU, disconnect), telling the
 * observers how the link and its bond go.
 */
public abstract class b {
    /**
     * Looked up by d(characteristic) and written with the enable-notification value. A
     * characteristic without this descriptor makes that request fail with -3.
     */
    static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Manager reasons a link ended. */
    static final int REASON_SUCCESS = 0;
    /**
     * Chosen when a disconnect arrives with status 19 and no disconnect was asked for.
     */
    static final int REASON_TERMINATE_PEER_USER = 2;
    /**
     * Chosen when a disconnect arrives with status 8 and no disconnect was asked for.
     */
    static final int REASON_LINK_LOSS = 3;
    /**
     * Given to the connection observer when discovery fails or b_2.d rejects the services.
     */
    static final int REASON_NOT_SUPPORTED = 4;
    /**
     * Given by cancelConnect when a pending connect is dropped before the link is ready.
     */
    static final int REASON_CANCELLED = 5;
    static final int REASON_TIMEOUT = 10;
    /** Manager statuses of requests. */
    static final int DEVICE_DISCONNECTED = -1;
    /**
     * Status a request fails with when its timer fires while it is still current.
     */
    static final int TIMEOUT = -5;

    private final Context context;
    /**
     * Everything that touches the queue or the flags is posted here, so it runs on the main thread
     * in posting order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Requests waiting to start; the running one sits in current, not here.
     */
    private final Deque<Request<?>> queue = new ArrayDeque<>();
    /**
     * Keyed by characteristic UUID, so a second registration for the same UUID replaces the first.
     * Only e() clears it, so registrations outlive a dropped link.
     */
    private final Map<UUID, e> valueCallbacks = new HashMap<>();
    private com.obvelio.android.ble.observer.b connectionObserver;
    private com.obvelio.android.ble.observer.a bondingObserver;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    /**
     * Made anew by s() on each connect. While it is null, next() never marks a link ready.
     */
    private b_2 gattCallback;
    /**
     * The h request that waits for readiness; ended() or the unsupported-services path clears it,
     * and so does next() once the link is ready.
     */
    private h connecting;
    /**
     * The request now running; null means the next enqueue starts at once.
     */
    private Request<?> current;
    /**
     * Set only when the link comes up with GATT_SUCCESS; ended() reads it to tell a failed connect
     * from a dropped link.
     */
    private boolean connected;
    /**
     * Set once the set-up queue drains, so readiness is reported once per link.
     */
    private boolean ready;
    /**
     * Set by j() or by rejected services, so the coming disconnect is reported as REASON_SUCCESS
     * whatever its status.
     */
    private boolean disconnecting;
    /**
     * Reset on each connect and changed only by a successful MtuRequest.
     */
    private int mtu = 23;

    public b(Context context) {
        this.context = context;
    }

    /**
     * J(), connect and the GATT callbacks call connectionObserver without a null check, so it must
     * be set before connecting; bondingObserver is checked.
     */
    public void a(com.obvelio.android.ble.observer.b observer) {
        connectionObserver = observer;
    }

    public void a(com.obvelio.android.ble.observer.a observer) {
        bondingObserver = observer;
    }

    /** The checks and set-up of the device's services. */
    protected abstract b_2 s();

    /** Whether the services the phone cached for the device are dropped when the link ends. */
    protected boolean E() {
        // Read by ended(): returning true makes it call BluetoothGatt's hidden refresh by
        // reflection.
        return false;
    }

    protected Context r() {
        return context;
    }

    /** The link's MTU. */
    protected int t() {
        return mtu;
    }

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }

    /** Log lines of at least priority a() come here. */
    public void log(int priority, String message) {
        // Goes to Android's log under the tag BleManager; a subclass can override it to send lines
        // elsewhere.
        Log.println(priority, "BleManager", message);
    }

    public int a() {
        // Threshold for trace(). At INFO, the DEBUG line before discoverServices is dropped and
        // the WARN lines pass.
        return Log.INFO;
    }

    private void trace(int priority, String message) {
        if (priority >= a()) {
            log(priority, message);
        }
    }

    /** Connects to the device once the request is put (h.d()). */
    public h a(BluetoothDevice device) {
        // Only builds the request; nothing connects until it is put, when enqueue routes it to
        // connect().
        return new h(this, device);
    }

    /** Ends the link. */
    public SimpleRequest j() {
        return new SimpleRequest() {
            @Override
            void start() {
                // With no GATT or no link there is nothing to end, so the request completes at
                // once. Otherwise the STATE_DISCONNECTED callback completes it, because
                // disconnecting is set.
                if (gatt == null || !connected) {
                    complete();
                    return;
                }
                disconnecting = true;
                connectionObserver.f(device);
                gatt.disconnect();
            }
        };
    }

    /** Drops the link and everything still queued. */
    public void e() {
        // Posted, so it runs after work already on the handler. It fails the running and queued
        // requests with DEVICE_DISCONNECTED, forgets the notification receivers and stops the bond
        // receiver, but it does not tell the connection observer.
        handler.post(() -> {
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            failAll(DEVICE_DISCONNECTED);
            connected = ready = false;
            valueCallbacks.clear();
            // UnregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example when ended() already removed it.
            try {
                context.unregisterReceiver(bondReceiver);
            } catch (IllegalArgumentException ignored) {
                // not registered
            }
        });
    }

    public WriteRequest e(BluetoothGattCharacteristic characteristic, byte[] value) {
        return new WriteRequest(characteristic, value);
    }

    public MtuRequest c(int mtu) {
        return new MtuRequest(mtu);
    }

    /** Where the characteristic's notifications go. */
    public ValueCallback l(BluetoothGattCharacteristic characteristic) {
        // Nothing is registered until a(e) is called on the returned object.
        return new ValueCallback(characteristic);
    }

    /** Turns the characteristic's notifications on. */
    public SimpleRequest d(BluetoothGattCharacteristic characteristic) {
        // Turns notifications on locally first, then writes the descriptor. OnDescriptorWrite
        // completes or fails this request by status, since it accepts any running request other
        // than write and MTU requests. A missing GATT, a refused setCharacteristicNotification or
        // a missing descriptor fails it with -3.
        return new SimpleRequest() {
            @Override
            void start() {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                if (gatt == null || !gatt.setCharacteristicNotification(characteristic, true) || descriptor == null) {
                    fail(-3);
                    return;
                }
                gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
        };
    }

    /** The service checks and set-up the subclass gives. */
    public abstract class b_2 {
        /** Whether the device has the services this manager needs. */
        protected abstract boolean d(BluetoothGatt gatt);

        /** Puts the requests that set the link up; the device is ready when they are done. */
        protected abstract void j();

        /** The device's services changed. */
        protected void I0() {
        }
    }

    public class ValueCallback {
        private final BluetoothGattCharacteristic characteristic;

        ValueCallback(BluetoothGattCharacteristic characteristic) {
            this.characteristic = characteristic;
        }

        public void a(e callback) {
            // A later registration for the same UUID, from this or another ValueCallback, replaces
            // this receiver.
            valueCallbacks.put(characteristic.getUuid(), callback);
        }
    }

    /** A request to the device; d() puts it in the queue. */
    public abstract class Request<T extends Request<T>> {
        /**
         * Called on completion only.
         */
        private com.obvelio.android.ble.callback.b done;
        /**
         * Called after both completion and failure, after done or the failure callback.
         */
        private m ended;
        /**
         * Gets every failure status except -4 while invalid is set.
         */
        private g failed;
        private com.obvelio.android.ble.callback.h invalid;
        /**
         * In milliseconds for postDelayed; zero or less means no timer.
         */
        long timeout;
        private Runnable timer;

        /**
         * Runs on the handler when the request becomes current. It must lead to complete() or
         * fail(), directly or through a GATT callback, because the queue does not move on
         * otherwise unless a timeout is set.
         */
        abstract void start();

        @SuppressWarnings("unchecked")
        T self() {
            return (T) this;
        }

        b manager() {
            return b.this;
        }

        public T a(com.obvelio.android.ble.callback.b callback) {
            done = callback;
            return self();
        }

        public T a(m callback) {
            ended = callback;
            return self();
        }

        public T a(g callback) {
            failed = callback;
            return self();
        }

        public T a(com.obvelio.android.ble.callback.h callback) {
            invalid = callback;
            return self();
        }

        /**
         * Read only by startTimer, so it has to be set before the request starts.
         */
        public T d(long timeout) {
            this.timeout = timeout;
            return self();
        }

        /**
         * Posting hands the request to the handler thread, whatever thread calls this.
         */
        public void d() {
            handler.post(() -> enqueue(this));
        }

        void complete() {
            // The timer stops before any callback runs, so a late timeout cannot also fail the
            // request. Next(this) moves on only if this request was current.
            stopTimer();
            if (done != null) {
                done.a(device);
            }
            if (ended != null) {
                ended.a(device);
            }
            next(this);
        }

        void fail(int status) {
            stopTimer();
            // For example, fail(-4) with invalid set calls invalid.a() and skips failed. With
            // invalid null, failed gets (device, -4).
            if (status == -4 && invalid != null) {
                invalid.a();
            } else if (failed != null) {
                failed.a(device, status);
            }
            if (ended != null) {
                ended.a(device);
            }
            next(this);
        }

        void startTimer() {
            if (timeout > 0) {
                timer = () -> {
                    // A timer left over from a request that is no longer current does nothing.
                    if (current == this) {
                        fail(TIMEOUT);
                    }
                };
                handler.postDelayed(timer, timeout);
            }
        }

        void stopTimer() {
            if (timer != null) {
                handler.removeCallbacks(timer);
                timer = null;
            }
        }
    }

    /** A request with no settings of its own. */
    public abstract class SimpleRequest extends Request<SimpleRequest> {
    }

    public class WriteRequest extends Request<WriteRequest> {
        private final BluetoothGattCharacteristic characteristic;
        private final byte[] value;
        private f sent;

        WriteRequest(BluetoothGattCharacteristic characteristic, byte[] value) {
            this.characteristic = characteristic;
            this.value = value;
        }

        public WriteRequest b(f callback) {
            sent = callback;
            return this;
        }

        @Override
        void start() {
            // -4 routes the failure to the invalid callback when one is set.
            if (gatt == null || characteristic == null) {
                fail(-4);
                return;
            }
            // Characteristics with PROPERTY_WRITE get a write with response. Otherwise the write
            // needs no response; for example, a characteristic offering only WRITE_NO_RESPONSE is
            // written that way.
            int type = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0
                    ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
            // This overload returns a status code. A refused write fails the request with 133, but
            // only while it is still current.
            if (gatt.writeCharacteristic(characteristic, value, type) != BluetoothGatt.GATT_SUCCESS && current == this) {
                fail(133);
            }
        }

        /**
         * OnCharacteristicWrite calls this for whatever WriteRequest is current, without matching
         * the characteristic named in the callback.
         */
        void written(int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(status);
                return;
            }
            if (sent != null) {
                sent.a(device, new com.obvelio.android.ble.data.a(value));
            }
            complete();
        }
    }

    public class MtuRequest extends Request<MtuRequest> {
        private final int size;
        private i changed;

        MtuRequest(int size) {
            this.size = size;
        }

        public MtuRequest b(i callback) {
            changed = callback;
            return this;
        }

        @Override
        void start() {
            // -2 means no GATT or requestMtu returned false; success waits for onMtuChanged.
            if (gatt == null || !gatt.requestMtu(size)) {
                fail(-2);
            }
        }

        void changed(int mtu, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail(status);
                return;
            }
            // Stores the size the callback reports, which can differ from the size asked for.
            b.this.mtu = mtu;
            if (changed != null) {
                changed.a(device, mtu);
            }
            complete();
        }
    }

    private void enqueue(Request<?> request) {
        // H requests skip the queue and go straight to connect().
        if (request instanceof h) {
            connect((h) request);
            return;
        }
        queue.add(request);
        // Starts the request now only when nothing is running; otherwise it waits for the running
        // one to finish.
        if (current == null) {
            next(null);
        }
    }

    private void next(Request<?> finished) {
        // A finished request that is not current, such as one already cleared by failAll, returns
        // early. Any h request also returns early, so a connection result never advances the
        // queue.
        if (finished != null && finished != current && !(finished instanceof h)) {
            return;
        }
        if (finished instanceof h) {
            return;
        }
        // Poll gives null on an empty queue, so current becomes null and the next enqueue starts
        // immediately.
        current = queue.poll();
        if (current != null) {
            current.startTimer();
            current.start();
        } else if (connected && !ready && gattCallback != null) {
            ready = true;
            h request = connecting;
            connecting = null;
            connectionObserver.a(device);
            if (request != null) {
                request.complete();
            }
        }
    }

    private void failAll(int status) {
        Request<?> running = current;
        // Current is cleared first, so the next() calls made by these fail() calls all return
        // early and nothing starts while the queue drains.
        current = null;
        if (running != null) {
            running.stopTimer();
            running.fail(status);
        }
        while (!queue.isEmpty()) {
            queue.poll().fail(status);
        }
    }

    private void connect(h request) {
        // A cancelled h request is dropped before any state changes.
        if (request.cancelled) {
            return;
        }
        device = request.device;
        connecting = request;
        // Per-link state is reset here: a fresh b_2, cleared flags and the starting MTU.
        gattCallback = s();
        connected = ready = disconnecting = false;
        mtu = 23;
        request.startTimerForConnect();
        connectionObserver.c(device);
        // Registered on every connect; ended() and e() unregister it.
        context.registerReceiver(bondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        // Any earlier GATT is closed before a new one is opened, so one BluetoothGatt is held at a
        // time.
        if (gatt != null) {
            gatt.close();
        }
        // AutoConnect comes from the h request, and all events for this link arrive at callback.
        gatt = device.connectGatt(context, request.autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
    }

    void cancelConnect(h request) {
        handler.post(() -> {
            // Acts only while this h is still pending and the link is not ready. The GATT is
            // closed after ended(), so ended() can still refresh it when E() is true.
            if (connecting == request && gatt != null && !ready) {
                gatt.disconnect();
                ended(REASON_CANCELLED, 0);
                gatt.close();
                gatt = null;
            }
        });
    }

    private void ended(int reason, int status) {
        // Connected is read before being cleared, to tell a connect that never succeeded from a
        // dropped link. The first sends the observer's b call and fails the h; the second sends
        // its a call and fails the h only if it is still pending.
        boolean wasConnected = connected;
        connected = ready = false;
        try {
            context.unregisterReceiver(bondReceiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
        failAll(DEVICE_DISCONNECTED);
        // Refresh is a hidden BluetoothGatt method reached by reflection; any failure to find or
        // call it is ignored.
        if (gatt != null && E()) {
            try {
                gatt.getClass().getMethod("refresh").invoke(gatt);
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                // hidden API refused
            }
        }
        h request = connecting;
        connecting = null;
        if (request != null && !wasConnected) {
            connectionObserver.b(device, reason, status);
            request.fail(status);
        } else {
            connectionObserver.a(device, reason, status);
            if (request != null) {
                request.fail(status);
            }
        }
    }

    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice changed = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Broadcasts for other devices, or with no bonding observer, are ignored.
            if (bondingObserver == null || changed == null || !changed.equals(device)) {
                return;
            }
            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
            int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
            // BONDING goes to e and BONDED to g. Any other state whose previous state was BONDING,
            // for example BOND_NONE, goes to b, and other changes are dropped. Missing extras
            // count as BOND_NONE.
            if (state == BluetoothDevice.BOND_BONDING) {
                bondingObserver.e(device);
            } else if (state == BluetoothDevice.BOND_BONDED) {
                bondingObserver.g(device);
            } else if (previous == BluetoothDevice.BOND_BONDING) {
                bondingObserver.b(device);
            }
        }
    };

    /**
     * Each callback posts to the handler, so queue and flag changes never run on the thread the
     * Bluetooth stack calls on.
     */
    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> {
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    connected = true;
                    connectionObserver.d(device);
                    trace(Log.DEBUG, "gatt.discoverServices()");
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    h request = connecting;
                    // While the link has not come up and retries remain, the failed GATT is closed
                    // and connectGatt is called again, with no observer call and no failure.
                    // Attempt grows by one each time until it reaches retries.
                    if (request != null && !connected && request.attempt < request.retries && !request.cancelled) {
                        request.attempt++;
                        trace(Log.WARN, "connect failed (" + status + "), retrying");
                        g.close();
                        gatt = device.connectGatt(context, request.autoConnect, callback, BluetoothDevice.TRANSPORT_LE);
                        return;
                    }
                    // A requested disconnect is REASON_SUCCESS whatever the status. Otherwise
                    // status 8 gives link loss, 19 gives peer terminated, 0 gives success, and
                    // anything else gives -1.
                    int reason = disconnecting ? REASON_SUCCESS : status == 8 ? REASON_LINK_LOSS
                            : status == 19 ? REASON_TERMINATE_PEER_USER : status == BluetoothGatt.GATT_SUCCESS ? REASON_SUCCESS : -1;
                    Request<?> running = current;
                    boolean wasDisconnecting = disconnecting;
                    disconnecting = false;
                    // The running request (the j() request when that set the flag) is completed
                    // with current already null, so its next() returns early and ended() fails the
                    // rest of the queue.
                    if (wasDisconnecting && running != null) {
                        current = null;
                        running.complete();
                    }
                    ended(reason, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                // Requests put with d() reach the queue through posted enqueue tasks, so the inner
                // post runs after them. If j() queued nothing, next(null) finds an empty queue and
                // marks the link ready at once.
                if (status == BluetoothGatt.GATT_SUCCESS && gattCallback.d(g)) {
                    gattCallback.j();
                    handler.post(() -> {
                        if (current == null) {
                            next(null);
                        }
                    });
                } else {
                    trace(Log.WARN, "device not supported");
                    // Disconnecting is set so the coming disconnect counts as REASON_SUCCESS.
                    // Connecting is cleared here, so the later ended() does not fail the h a
                    // second time.
                    disconnecting = true;
                    g.disconnect();
                    h request = connecting;
                    connecting = null;
                    connected = false;
                    connectionObserver.b(device, REASON_NOT_SUPPORTED, status);
                    if (request != null) {
                        request.fail(status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                // Only a current WriteRequest takes the result; otherwise the callback is dropped.
                if (current instanceof WriteRequest) {
                    ((WriteRequest) current).written(status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The value is read before posting, so the posted task uses this callback's bytes and
            // not whatever the characteristic holds by the time the task runs.
            byte[] value = characteristic.getValue();
            handler.post(() -> {
                // A notification for a UUID with no registered receiver is dropped.
                e receiver = valueCallbacks.get(characteristic.getUuid());
                if (receiver != null) {
                    receiver.a(device, new com.obvelio.android.ble.data.a(value));
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                Request<?> running = current;
                // Write and MTU requests finish through their own callbacks. Any other running
                // request, such as a notification request from d(), is completed or failed here by
                // the descriptor write's status.
                if (running != null && !(running instanceof WriteRequest) && !(running instanceof MtuRequest)) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        running.complete();
                    } else {
                        running.fail(status);
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int size, int status) {
            handler.post(() -> {
                // Only a current MtuRequest takes the result; otherwise the callback is dropped.
                if (current instanceof MtuRequest) {
                    ((MtuRequest) current).changed(size, status);
                }
            });
        }

        @Override
        public void onServiceChanged(BluetoothGatt g) {
            // Forwards to the b_2 made by the latest connect.
            handler.post(() -> gattCallback.I0());
        }
    };
}
