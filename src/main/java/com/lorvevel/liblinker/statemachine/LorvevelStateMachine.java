/*
 * Runs a Bluetooth link, either SPP or GATT, through a message-driven state machine. The public
 * methods connect, init, send, disconnect and reconnect only queue messages, and the current state
 * decides what each one does. Link events reach sppCallback or gattCallback, which either turn
 * them into messages or pass them straight to the StateMachineCallback. To move on, a state stores
 * a follow-up code in pendingWhat and calls transitionTo; its exit posts that code, so the next
 * state handles it. A state whose pendingWhat is above zero defers incoming messages with
 * deferMessage. model holds the LinkConfig given to connect and is read by ConnectingState and the
 * GATT callbacks.
 */
package com.lorvevel.liblinker.statemachine;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import com.lorvevel.liblinker.model.GattLinkConfig;
import com.lorvevel.liblinker.model.LinkConfig;
import com.lorvevel.liblinker.physical.PhysicalLink;
import com.lorvevel.liblinker.physical.gatt.GattController;
import com.lorvevel.liblinker.physical.gatt.GattEventListener;
import com.lorvevel.liblinker.physical.spp.SppLink;
import com.lorvevel.liblinker.physical.spp.SppListener;
import com.lorvevel.liblogger.Logger;

public class LorvevelStateMachine extends StateMachine {

    /**
     * This is the key for registering and unregistering listeners on the link; because the field
     * is static, every instance uses the same key.
     */
    private static String TAG = "LorvevelStateMachine";

    /**
     * Single-digit codes are requests and results. Two-digit codes are follow-up steps that a
     * state stores in pendingWhat or that the link listeners post.
     */
    private static final int MSG_CHECK_FAILED = 0;
    private static final int MSG_CONNECT = 1;
    private static final int MSG_OPEN = 11;
    private static final int MSG_CONNECTED = 12;

    private static final int MSG_DISCONNECT = 2;
    private static final int MSG_DISCONNECT_RETRY = 21;
    private static final int MSG_DISCONNECTED = 22;

    private static final int MSG_INIT = 3;
    private static final int MSG_INIT_STEP = 31;
    private static final int MSG_INITIALIZED = 32;


    private static final int MSG_SEND = 4;

    private static final int MSG_RECONNECT = 5;

    private static final int MSG_START_CHECK = 51;


    /**
     * Each state is a single instance reused on every visit, so its pendingWhat and retryCount
     * carry over until enter resets them.
     */
    private StateBase disconnectedState = new DisconnectedState();
    private StateBase connectingState = new ConnectingState();
    private StateBase connectedState = new ConnectedState();
    private StateBase initializingState = new InitializingState();
    private StateBase checkReadyState = new CheckReadyState();
    private StateBase disconnectingState = new DisconnectingState();

    private PhysicalLink physical;
    private StateMachineCallback callback;
    private Logger logger = Logger.getInstance();

    /**
     * With 2, DisconnectingState calls close for retryCount 0, 1 and 2, then gives up on the
     * fourth MSG_DISCONNECT_RETRY, when retryCount is 3.
     */
    private int maxRetryCount = 2;
    /**
     * This stays null until connect is called; MSG_OPEN, onServicesDiscovered and onDeviceFound
     * all dereference it.
     */
    private LinkConfig model;


    /**
     * Every state is added at top level with no parent, and the machine starts in
     * DisconnectedState. The listener is chosen by the link's runtime type, so a link that is
     * neither SppLink nor GattController produces no event messages. start() comes last, once the
     * states and listener are in place.
     */
    public LorvevelStateMachine(String name, PhysicalLink physical, StateMachineCallback callback) {
        super(name);
        this.physical = physical;
        this.callback = callback;
        this.addState(disconnectedState, null);
        this.addState(connectingState, null);
        this.addState(connectedState, null);
        this.addState(initializingState, null);
        this.addState(disconnectingState, null);
        this.addState(checkReadyState, null);
        this.setInitialState(disconnectedState);
        if(SppLink.class.isInstance(physical)) {
            ((SppLink)physical).registerListener(TAG, sppCallback);
        } else if(GattController.class.isInstance(physical)) {
            ((GattController)physical).registerListener(TAG,gattCallback);
        }
        this.start();
    }

    static String getTag() {
        return TAG;
    }

    /**
     * The return is always true and only means the message was queued; the outcome arrives later
     * through onDisconnected.
     */
    public boolean disconnect() {
        logger.debug(TAG, "disconnect()");
        sendMessage(obtainMessage(MSG_DISCONNECT));
        return true;
    }

    public LinkConfig getModel() {
        return model;
    }

    /**
     * Only ConnectedState has a case for MSG_INIT; the other states drop it, unless they are
     * deferring.
     */
    public boolean init() {
        logger.debug(TAG, "init()");
        sendMessage(MSG_INIT);
        return true;
    }

    /**
     * Only DisconnectedState acts on MSG_RECONNECT; in any other state it is ignored, unless
     * deferred.
     */
    public boolean reconnect() {
        logger.debug(TAG, "reconnect()");
        sendMessage(MSG_RECONNECT);
        return true;
    }

    /**
     * The config is stored before the message is queued because MSG_OPEN reads model when it calls
     * connect. MSG_CONNECT is handled only in DisconnectedState and CheckReadyState.
     */
    public boolean connect(LinkConfig config) {
        logger.debug(TAG, "connect()");
        this.model = config;
        sendMessage(MSG_CONNECT);
        return true;
    }

    /**
     * Wakes any thread waiting on this object's monitor once the machine halts.
     */
    @Override
    protected void onHalting() {
        logger.debug(TAG, "halting");
        synchronized (this) {
            this.notifyAll();
        }
    }

    /**
     * Data and reconnect readiness bypass the state machine and go straight to the callback;
     * connection and readiness events become messages.
     */
    public SppListener sppCallback = new SppListener() {
        @Override
        public void onData(byte[] data) {
            callback.onData(data);
        }

        @Override
        public void onDisconnected() {
            logger.debug(getTag(), "onSppDisconnected");
            sendMessage(obtainMessage(MSG_DISCONNECTED));
        }

        @Override
        public void onCheckConnectable() {
            logger.debug(getTag(), "onSppWaitingReady");
            callback.onReadyToReconnect();
        }

        @Override
        public void onConnected() {
            logger.debug(getTag(), "onSppConnected");
            sendMessage(obtainMessage(MSG_CONNECTED));
        }

        @Override
        public void onReady() {
            logger.debug(getTag(), "onSppInitialized");
            sendMessage(obtainMessage(MSG_INITIALIZED));
        }

        @Override
        public void onError(int errorCode) {
            logger.debug(getTag(), "onSppError: " + errorCode);
            // An error becomes MSG_CHECK_FAILED only while the readiness check is running, and the
            // error code is passed to the callback in every state.
            if(getCurrentState().getName().equals("CheckReadyState")) {
                sendMessage(obtainMessage(MSG_CHECK_FAILED));
            }
            callback.onError(errorCode);
        }

        @Override
        public void onProfileConnected() {
            logger.debug(getTag(), "onSppReadyToReconnect");
            // In CheckReadyState this stops the check and opens the link through ConnectingState.
            sendMessage(obtainMessage(MSG_CONNECT));
        }
    };

    public GattEventListener gattCallback = new GattEventListener() {
        @Override
        public void onDisconnected(BluetoothGatt gatt) {
            logger.debug(getTag(), "onGattDisconnected");
            sendMessage(obtainMessage(MSG_DISCONNECTED));
        }
        @Override
        public void onConnected(BluetoothGatt gatt) {
            logger.debug(getTag(), "onGattConnected");
            sendMessage(obtainMessage(MSG_CONNECTED));
        }

        @Override
        public void onRequestTimeout(BluetoothGatt gatt, String task, int status) {
            logger.debug(getTag(), "onGattTaskTimeout: " + task);
            // A timeout reports the fixed code 3020 instead of status, and unlike onRequestError
            // it does not fail a running readiness check.
            callback.onError(3020);
        }

        @Override
        public void onRequestError(BluetoothGatt gatt, String task, int status) {
            logger.debug(getTag(), "onGattFailed: " + status);
            if(getCurrentState().getName().equals("CheckReadyState")) {
                sendMessage(obtainMessage(MSG_CHECK_FAILED));
            }
            callback.onError(status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            logger.debug(getTag(), "onGattServicesDiscovered");
            // The casts assume that physical is a GattController and that model is a
            // GattLinkConfig.
            GattController gattController = (GattController)physical;
            GattLinkConfig gatModel = ((GattLinkConfig)model);
            // Above Lollipop, a positive getAttempts value is passed to setConnectionPriority and
            // the MTU is requested; onMtuChanged then calls initGattServices. On older versions
            // initGattServices is called at once, so both paths end up initializing the services.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                if (gatModel.getAttempts() > 0) {
                    gattController.setConnectionPriority(gatModel.getAttempts());
                }
                gattController.setMtu(gatModel.getMtu());
            } else {
                gattController.initGattServices();
            }
        }

        @Override
        public void onNotificationSet(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean isNotify, int status) {
            logger.debug(getTag(), "onGattNotificationStateChanged");
            // This posts MSG_INITIALIZED for each notification change, whatever isNotify and
            // status are; in ConnectedState each extra one calls onInitialized again.
            sendMessage(MSG_INITIALIZED);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            logger.debug(getTag(), "onGattMtuChanged: "+mtu);
            // The MTU is reported and initialization continues whatever status says.
            callback.onMtuChanged(mtu);
            ((GattController)physical).initGattServices();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            logger.debug(getTag(), "onGattCharacteristicChanged");
            callback.onData(characteristic.getValue());
        }

        @Override
        public void onScanStopped() {
            logger.debug(getTag(), "onGattWaitingReady");
            callback.onReadyToReconnect();
        }

        @Override
        public void onDeviceFound(String address) {
            logger.debug(getTag(), "onGattReadyToReconnect");
            // The found address is stored on the model through setName, so the model that MSG_OPEN
            // passes to connect carries it.
            model.setName(address);
            sendMessage(obtainMessage(MSG_CONNECT));
        }
    };

    /**
     * The caller's array itself is queued and written later on the handler; only ConnectedState
     * writes it, and other states drop MSG_SEND unless they are deferring.
     */
    public boolean send(byte[] data) {
        logger.debug(TAG, "send()");
        Message message = new Message();
        message.what = MSG_SEND;
        message.obj = data;
        sendMessage(message);
        return true;
    }


    /**
     * pendingWhat links one state to the next. The state sets it just before transitionTo, and
     * exit posts it, so the next state receives it as an ordinary message.
     */
    class BaseState extends StateBase {
        protected String name = "BaseState";
        protected int retryCount = 0;
        // Message sent when leaving this state; while set, incoming messages are deferred.
        protected int pendingWhat = -1;

        @Override
        public void exit() {
            logger.debug(getTag(), "exit " + name);
            // The value -1, set by enter, means there is nothing to post.
            if(pendingWhat >= 0) {
                logger.debug(getTag(), "sendMessage " + pendingWhat);
                sendMessage(obtainMessage(pendingWhat));
            }
        }

        /**
         * Resetting is needed because the instances are reused; a state entered again with an old
         * pendingWhat would defer every message.
         */
        @Override
        public void enter() {
            logger.debug(getTag(), "enter " + name);
            pendingWhat = -1;
            retryCount = 0;
        }
    }

    class DisconnectedState extends BaseState {
        public DisconnectedState() {
            this.name = "DisconnectedState";
        }

        @Override
        public boolean processMessage(Message message) {
            logger.debug(getTag(), "DisconnectedState message: " + message.what);
            if (pendingWhat > 0) {
                deferMessage(message);
            } else {
                switch (message.what) {
                    // ConnectingState receives MSG_OPEN on entry and calls connect there.
                    case MSG_CONNECT:
                        pendingWhat = MSG_OPEN;
                        transitionTo(LorvevelStateMachine.this.connectingState);
                        break;
                    // Paths ending with MSG_DISCONNECTED pending stop the readiness check and
                    // report onDisconnected here. A failed ready check arrives without it, so no callback
                    // fires.
                    case MSG_DISCONNECTED:
                        physical.stopCheckConnectable();
                        // The registry is the process's: a closed link leaves it to the next one.
                        if (GattController.class.isInstance(physical)) {
                            ((GattController) physical).unregisterListener(TAG);
                        }
                        callback.onDisconnected();
                        break;
                    // Reconnecting goes through CheckReadyState, which starts the link's readiness
                    // check and waits for it to signal readiness.
                    case MSG_RECONNECT:
                        // The listener is registered again because a previous MSG_DISCONNECTED
                        // unregistered it.
                        if (GattController.class.isInstance(physical)) {
                            ((GattController) physical).registerListener(TAG, gattCallback);
                        }
                        pendingWhat = MSG_START_CHECK;
                        transitionTo(LorvevelStateMachine.this.checkReadyState);
                        break;
                }
            }
            return true;
        }
    }


    class ConnectedState extends BaseState {
        public ConnectedState() {
            this.name = "ConnectedState";
        }

        @Override
        public boolean processMessage(Message message) {
            logger.debug(getTag(), "ConnectedState message: " + message.what);
            if (pendingWhat > 0) {
                deferMessage(message);
            } else {
                switch (message.what) {
                    // DisconnectingState receives MSG_DISCONNECT_RETRY on entry and starts its
                    // close attempts.
                    case MSG_DISCONNECT:
                        pendingWhat = MSG_DISCONNECT_RETRY;
                        transitionTo(disconnectingState);
                        break;
                    case MSG_DISCONNECTED:
                        pendingWhat = MSG_DISCONNECTED;
                        transitionTo(disconnectedState);
                        break;
                    // This arrives as ConnectingState's pending message, so onConnected fires once
                    // this state is entered.
                    case MSG_CONNECTED:
                        callback.onConnected();
                        break;
                    // MSG_INIT_STEP starts initialization on entry. The deferred MSG_INIT also
                    // reaches InitializingState, which has no case for it.
                    case MSG_INIT:
                        pendingWhat = MSG_INIT_STEP;
                        deferMessage(message);
                        transitionTo(initializingState);
                        break;
                    // This arrives as InitializingState's pending message once the link reports
                    // that it is ready.
                    case MSG_INITIALIZED:
                        callback.onInitialized();
                        break;
                    // Only this state writes. The payload is the byte array queued by send.
                    case MSG_SEND:
                        byte[] data = (byte[])message.obj;
                        physical.write(data);
                        break;
                }
            }
            return true;
        }
    }

    class ConnectingState extends BaseState {
        public ConnectingState() {
            this.name = "ConnectingState";
        }

        @Override
        public boolean processMessage(Message message) {
            logger.debug(getTag(), "ConnectingState message: " + message.what);
            if (pendingWhat > 0) {
                deferMessage(message);
            } else {
                switch (message.what) {
                    case MSG_OPEN:
                        logger.debug(getTag(),"mPhysical.open() type = " + model.getTransport().toString());
                        // A nonzero result returns to DisconnectedState with MSG_DISCONNECTED
                        // pending, which reports the failed link. On zero, the state waits for
                        // MSG_CONNECTED.
                        if (GattController.class.isInstance(physical)) {
                            ((GattController) physical).registerListener(TAG, gattCallback);
                        }
                        if(physical.connect(model) != 0) {
                            pendingWhat = MSG_DISCONNECTED;
                            transitionTo(disconnectedState);
                        }
                        break;
                    case MSG_CONNECTED:
                        // Passing MSG_CONNECTED on lets ConnectedState report onConnected.
                        pendingWhat = MSG_CONNECTED;
                        transitionTo(connectedState);
                        break;
                    case MSG_DISCONNECT:
                        pendingWhat = MSG_DISCONNECT_RETRY;
                        transitionTo(disconnectingState);
                        break;
                    case MSG_DISCONNECTED:
                        pendingWhat = MSG_DISCONNECTED;
                        transitionTo(disconnectedState);
                        break;
                }
            }
            return true;
        }
    }

    class InitializingState extends BaseState {
        public InitializingState() {
            this.name = "InitializingState";
        }

        @Override
        public boolean processMessage(Message message) {
            logger.debug(getTag(), "InitializingState message: " + message.what);
            if (pendingWhat > 0) {
                deferMessage(message);
            } else {
                switch (message.what) {
                    case MSG_DISCONNECT:
                        pendingWhat = MSG_DISCONNECT_RETRY;
                        transitionTo(disconnectingState);
                        break;
                    case MSG_DISCONNECTED:
                        pendingWhat = MSG_DISCONNECTED;
                        transitionTo(disconnectedState);
                        break;
                    // ConnectedState posts this on exit. When available() returns zero, the state
                    // waits for MSG_INITIALIZED. A nonzero result is reported as an error, and the
                    // machine returns to ConnectedState with no pending message, so onInitialized
                    // does not fire.
                    case MSG_INIT_STEP:
                        int resultStatus;
                        resultStatus = LorvevelStateMachine.this.physical.available();
                        if (resultStatus != 0) {
                            callback.onError(resultStatus);
                            transitionTo(connectedState);
                        }
                        break;
                    case MSG_INITIALIZED:
                        pendingWhat = MSG_INITIALIZED;
                        transitionTo(connectedState);
                        break;
                }
            }
            return true;
        }
    }

    class CheckReadyState extends BaseState {
        public CheckReadyState() {
            this.name = "CheckReadyState";
        }

        @Override
        public boolean processMessage(Message message) {
            logger.debug(getTag(), "CheckReadyState message: " + message.what);
            if (pendingWhat > 0) {
                deferMessage(message);
            } else {
                switch (message.what) {
                    // The pending MSG_DISCONNECTED makes DisconnectedState unregister the listener
                    // and report onDisconnected.
                    case MSG_DISCONNECT:
                        physical.stopCheckConnectable();
                        pendingWhat = MSG_DISCONNECTED;
                        transitionTo(disconnectedState);
                        break;
                    case MSG_CHECK_FAILED:
                        physical.stopCheckConnectable();
                        transitionTo(disconnectedState);
                        break;
                    // The readiness check stops before ConnectingState opens the link again.
                    case MSG_CONNECT:
                        physical.stopCheckConnectable();
                        pendingWhat = MSG_OPEN;
                        transitionTo(connectingState);
                        break;
                    // DisconnectedState posts this on exit after MSG_RECONNECT.
                    case MSG_START_CHECK:
                        physical.startCheckConnectable();
                        break;
                }
            }
            return true;
        }
    }

    class DisconnectingState extends BaseState {
        public DisconnectingState() {
            this.name = "DisconnectingState";
        }

        @Override
        public boolean processMessage(Message message) {
            logger.debug(getTag(), "DisconnectingState message: " + message.what);
            if (pendingWhat > 0) {
                deferMessage(message);
            } else {
                switch (message.what) {
                    case MSG_DISCONNECT_RETRY:
                        // Trace: retryCount starts at 0 on entry and rises by one per attempt, so
                        // after three failed closes it reaches 3, which exceeds 2, and the state
                        // gives up with MSG_DISCONNECTED pending.
                        if(retryCount > maxRetryCount) {
                            pendingWhat = MSG_DISCONNECTED;
                            transitionTo(disconnectedState);
                        } else {
                            // When close() returns 0, no retry is queued and the state waits
                            // for MSG_DISCONNECTED. Otherwise the sleep blocks all message
                            // handling for 100 ms.
                            if(physical.close() != 0) {
                                SystemClock.sleep(100L);
                                sendMessage(obtainMessage(MSG_DISCONNECT_RETRY));
                            }
                            retryCount++;
                        }

                        break;
                    // A disconnect reported by the link ends the retries early and is passed on to
                    // DisconnectedState.
                    case MSG_DISCONNECTED:
                        pendingWhat = MSG_DISCONNECTED;
                        transitionTo(disconnectedState);
                        break;
                }
            }
            return true;
        }
    }
}
