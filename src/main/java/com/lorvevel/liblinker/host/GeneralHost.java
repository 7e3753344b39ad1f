/*
 * Drives one device through LorvevelStateMachine over an SPP or GATT physical link, chosen from
 * the LinkConfig. Incoming chunks arrive through stateMachineCallback.onData into the raw queue.
 * RxParsingThread feeds those chunks to the transport and hands each finished packet to the data
 * listeners. Outgoing data is framed by the transport, and the resulting packets go to the state
 * machine. The Rx thread runs from onInitialized until onDisconnected, and an A2DP receiver closes
 * the bus when this device's A2DP link drops.
 */
package com.lorvevel.liblinker.host;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.lorvevel.liblinker.model.LinkConfig;
import com.lorvevel.liblinker.physical.gatt.GattController;
import com.lorvevel.liblinker.physical.spp.SppLink;
import com.lorvevel.liblinker.statemachine.LorvevelStateMachine;
import com.lorvevel.liblinker.statemachine.StateMachineCallback;
import com.lorvevel.liblinker.transport.AbstractTransport;

public class GeneralHost extends AbstractHost {

    static final String TAG2 = "GeneralHost";

    LorvevelStateMachine stateMachine;
    RxParsingThread rxThread;

    public GeneralHost(Context context, LinkConfig linkConfig) {
        super(context);
        this.linkConfig = linkConfig;
        // packetOffset starts at the configured MTU and can only shrink later, in onMtuChanged.
        packetOffset = linkConfig.getMtu();

        logger.debug(TAG2, "bdAddr= " + this.linkConfig.getName() + ", linkType= " + linkConfig.getTransport());

        // Any other transport value leaves physicalLink null.
        switch (linkConfig.getTransport()) {
            case SPP:
                this.physicalLink = new SppLink(context);
                break;

            case GATT:
                this.physicalLink = new GattController(context);
                break;

            default:
                break;
        }

        // Replaces the ChunkTransport set by AbstractHost, which makes H4 the default framing for
        // this host.
        setTransport(AbstractTransport.Protocol.H4);

        if (stateMachine == null) {
            // stateMachineCallback is a field initializer that runs after super and before this
            // body, so it is already set when it is passed here.
            stateMachine = new LorvevelStateMachine(this.linkConfig.getName(), physicalLink, stateMachineCallback);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // Each host registers its own receiver. Only an A2DP disconnect of this host's device
        // closes this host's bus.
        context.registerReceiver(a2dpReceiver, filter);
    }

    private StateMachineCallback stateMachineCallback = new StateMachineCallback() {

        @Override
        public void onError(int code) {
            stateListeners.notifyError(code);
        }

        @Override
        public void onData(byte[] data) {
            logger.debug(TAG2, "onDataReceived");
            // The result of addRawRxData is ignored, so a chunk that arrives while the raw queue
            // holds 5000 entries is lost.
            addRawRxData(data);
        }

        @Override
        public void onMtuChanged(int mtu) {
            // The usable GATT payload is the ATT MTU minus its 3-byte header. With a configured
            // MTU of 244 and a reported mtu of 23, packetOffset becomes 20. A later mtu of 247
            // gives 244, which is not smaller, so packetOffset stays 20.
            int maxFitOffset = (mtu - 3);
            if (maxFitOffset < packetOffset) {
                packetOffset = maxFitOffset;
            }
        }

        @Override
        public void onInitialized() {
            // startRxThread clears both queues first, so raw data queued before initialization is
            // discarded. The thread is already running before the listeners hear onInitialized.
            startRxThread();
            stateListeners.notifyInitialized();
        }

        @Override
        public void onReadyToReconnect() {
            stateListeners.notifyWaitingConnectable();
        }

        @Override
        public void onDisconnected() {
            // Pending scheduled data is dropped first, then the listeners hear about the
            // disconnect, and then the Rx thread is stopped with a wait of up to one second.
            scheduler.clear();
            stateListeners.notifyDisconnected();

            //Stop Rx thread
            stopRxThread();
        }

        @Override
        public void onConnected() {
            stateListeners.notifyConnected();
        }
    };

    @Override
    public void handleSchedule(final TxScheduler.TxData data) {
        scheduler.scheduleData(data);
    }

    /**
     * Close the Bluetooth device's bus.
     *
     * @return True if Bluetooth device is closed, else False.
     */
    @Override
    public boolean closeBus() {
        logger.debug(TAG2,"closeBus()");
        return stateMachine.disconnect();
    }

    /**
     * Initial the service of the Bluetooth device.
     *
     * @return True if setup successfully, else False.
     */
    @Override
    public boolean init() {
        logger.debug(TAG2,"init()");
        return stateMachine.init();
    }

    /**
     * Is the Bluetooth device's bus opened?
     *
     * @return True if its opened, else False.
     */
    @Override
    public boolean isOpened() {
        if (stateMachine == null) {
            logger.debug(TAG2, "mStateMachine is null");
        }

        // The result comes only from the physical link; the state machine is read only for the log
        // lines written when the link reports false.
        boolean connected = physicalLink.isConnected();

        if (connected == false) {
            String currentStateName = stateMachine.getCurrentState().getName();
            logger.debug(TAG2, "currentState getLinkType: " + stateMachine.getModel().getTransport());
            logger.debug(TAG2, "currentState is " + currentStateName);
        }

        return connected;
    }

    /**
     * Open the Bluetooth device's bus.
     *
     * @return True if the connection is started, else False.
     */
    @Override
    public boolean openBus() {
        logger.debug(TAG2,"openBus()");
        return connectBus();
    }

    /**
     * Reopen the Bluetooth device's bus.
     *
     * @return True if the reconnection is started, else False.
     */
    @Override
    public boolean reopen() {
        logger.debug(TAG2,"reopen()");
        return stateMachine.reconnect();
    }

    /**
     * Connect the Bluetooth device's bus.
     *
     * @return True if the connection is started, else False.
     */
    boolean connectBus() {

        logger.debug(TAG2,"connect()");
        try {
            // Any exception from connect turns into error 2002 for state listeners and a false
            // return.
            this.stateMachine.connect(linkConfig);
            return true;
        }  catch (Exception e) {
            logger.error(TAG2, e.getMessage());
            this.stateListeners.notifyError(2002);
            return false;
        }
    }

    /**
     * Stopping any previous thread first keeps a single parser running, and clearing both queues
     * keeps data from an earlier session out of the new one.
     */
    void startRxThread() {
        stopRxThread();

        clearPackets();
        clearRawRxData();

        logger.debug(TAG2, "startRxThread()");
        rxThread = new RxParsingThread();
        rxThread.start();
    }

    void stopRxThread() {
        try {
            // A local copy is taken because another call can set rxThread to null while this one
            // runs.
            RxParsingThread thread = rxThread;
            if (thread != null) {
                synchronized (thread) {
                    if (rxThread != null) {
                        logger.debug(TAG2, "stopRxThread");
                        rxThread.interrupt();
                        // interrupt here only clears the running flag. join waits at most 1000 ms,
                        // and the field is cleared below even if the thread has not ended.
                        rxThread.join(1000);
                    }
                }
            }
        } catch (Exception ex) {
            logger.error(TAG2, ex.getMessage());
        }
        rxThread = null;
    }

    class RxParsingThread extends Thread {
        private volatile boolean running = true;

        @Override
        public void interrupt() {
            logger.debug(TAG2, "RxParsingThread: interrupt");
            running = false;
        }

        @Override
        public void run() {
            logger.debug(TAG2, "RxParsingThread is running");
            while (running) {
                // Polls the raw queue and sleeps 1 ms while it is empty.
                if (getRawRxCount() == 0) {
                    SystemClock.sleep(1);
                    continue;
                }

                while ((running == true) && (getRawRxCount() != 0)) {
                    byte[] rawRx = getRawRxData();
                    // The chunk is removed before parsing, so a chunk the transport rejects is
                    // discarded. A false return also leaves any later chunks for the next pass of
                    // the outer loop.
                    removeRawRxData();

                    if (transport.receive(rawRx) == false) {
                        break;
                    }

                    // Each finished packet goes to every data listener, on this thread, before the
                    // next packet is taken.
                    while (transport.rxCount() > 0) {
                        byte[] packet = transport.takeRxPacket();
                        dataListeners.notifyDataReceived(packet);
                        transport.removeRxPacket();
                    }
                }
            }
            logger.debug(TAG2, "RxParsingThread is stopped");
        }
    }

    @Override
    public boolean sendData(byte[] data) {
        // Nothing is framed unless the physical link reports that it is connected.
        if (isOpened() == false) {
            logger.error(TAG2, "bus is not opened");
            return false;
        }

        // The transport builds its TX packet queue from data, given packetOffset as the size. On
        // false, nothing reaches the state machine.
        if (transport.send(data, packetOffset) == false) {
            logger.error(TAG2, "failed in parseTxDataToPacket");
            return false;
        }

        logger.debug(TAG2, "TxPacketQueueSize = " + transport.txCount());

        // Packets are handed to the state machine in order. send results are not checked, so true
        // means the data was queued.
        while (transport.txCount() > 0) {
            byte[] packet = transport.takeTxPacket();
            stateMachine.send(packet);
            transport.removeTxPacket();
        }

        return true;
    }

    @Override
    public void unlockScheduler(String schedule) {
        logger.debug(TAG2, "unlockScheduler()");
        scheduler.unlockScheduler(schedule);
    }

    public BroadcastReceiver a2dpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Addresses are compared without regard to case, and a broadcast without a device
                // is ignored.
                if (device == null || !device.getAddress().equalsIgnoreCase(linkConfig.getName())) {
                    return;
                }
                // A missing state extra counts as disconnected, so such a broadcast for this
                // device also closes the bus.
                int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                logger.debug(TAG2, "mA2dpListener: ACTION_CONNECTION_STATE_CHANGED");
                logger.debug(TAG2, "state: " + state);
                if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    logger.debug(TAG2, "BluetoothA2dp STATE_DISCONNECTED");
                    closeBus();
                }
                // Both disconnecting and disconnected close the bus, so a normal A2DP disconnect
                // calls closeBus twice.
                if (state == BluetoothProfile.STATE_DISCONNECTING) {
                    logger.debug(TAG2, "BluetoothA2dp STATE_DISCONNECTING");
                    closeBus();
                }
            }
        }
    };
}
