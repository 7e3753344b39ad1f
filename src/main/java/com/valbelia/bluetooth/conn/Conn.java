/*
 * Runs one Bluetooth LE link to a device. It connects, bonding first when the device asks for it,
 * and retries once on status 133 with the other connect mode. It then picks a receive/write
 * characteristic pair, may run a key exchange that installs a cipher, and executes queued commands
 * one at a time. Outgoing commands go enqueueCmd → pollNextCmd → sendCurrentCmd → dispatchCmd →
 * encryptAndSend → sendChunk, and each echoed write in onRawData releases the next chunk or
 * packet. Incoming bytes go onDataReceived → optional decryption → processRawData → reassembler →
 * onFunDoPkt, which answers the current command or reaches the listener through dispatchPkt.
 * Connection state lives on the callback handler's thread, and BLE requests and listener callbacks
 * share the main looper.
 */
package com.valbelia.bluetooth.conn;

import com.obvelio.fundo.ParseUtils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.OperationCanceledException;

import com.obvelio.android.ble.callback.h;
import com.obvelio.android.ble.callback.i;
import com.obvelio.fundo.BluetoothLeDeviceUtils;
import com.obvelio.fundo.Uuids;
import com.obvelio.fundo.WatchFace.WatchFacePushCallback;
import com.obvelio.fundo.WatchFace.WatchFacePushController;
import com.obvelio.fundo.crypto.BaseCipher;
import com.obvelio.utils.DeviceQuirks;
import com.valbelia.bluetooth.HandlerBase;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.callback.ClockDialPushCallback;
import com.valbelia.bluetooth.callback.PushFlashDataCallback;
import com.valbelia.bluetooth.pkt.FunDo.FlashPktBuilder;
import com.valbelia.bluetooth.pkt.FunDo.FunDoHandshakePkt;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.FunDo.FunDoSetupPkt;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.utils.ByteOps;
import com.valbelia.bluetooth.utils.HexUtils;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.PairUtil;
import com.valbelia.bluetooth.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Extends the inherited base class b and implements the shared Conn interface, with one instance
 * per BluetoothLeDevice. The listener, callback handler and retry policy are fixed at
 * construction.
 */
public class Conn extends com.obvelio.android.ble.b implements com.obvelio.fundo.Conn {

    /**
     * Passed to c() in the receive-side setup and used as the upper bound of the MTU annotations;
     * getChunkSize itself is bounded by the current mtu field.
     */
    public static final int MAX_MTU      = 514;
    /**
     * Lower bound declared for getMaxTransferSize. With the default app MTU of 190, a 16-byte
     * cipher block and a link MTU of at least 192, that method returns 190 / 16 * 16 = 176.
     */
    public static final int MIN_TRANSFER_SIZE = 176;

    /**
     * Most callbacks are posted to the main looper. onLinkMtuChanged is the exception:
     * notifyListenerState calls it directly on the callback thread. onPairingStatus receives the
     * STATUS_* constants.
     */
    public interface Listener {
        void onConnecting(Conn conn, int status);
        void onConnected(Conn conn, int status);
        void onDisconnecting(Conn conn, int status);
        void onDisconnected(Conn conn, int reason, int status);
        void onDataReceived(Conn conn, byte[] data);
        void onPacketReceived(Conn conn, Pkt pkt);
        void onLinkMtuChanged(Conn conn, int mtu);
        void onPairingStatus(Conn conn, int variant);
    }

    @NonNull
    private final BluetoothLeDevice bleDevice;
    /**
     * HandlerBase on the main looper. Every BLE request (postBleTask) and every callback meant for
     * the main thread is posted here, so the two kinds run in the order they were posted.
     */
    @NonNull
    private final Handler mainHandler;
    /**
     * Caller-supplied handler whose thread owns the connection state. runOnCallbackThread, the
     * command timeouts and command callbacks not marked for the main thread all go through it.
     */
    @NonNull
    private final Handler callbackHandler;

    /**
     * When null, a DISCONNECTED transition also calls e() from notifyStateChangedWithStatus, and
     * dispatchPkt and notifyDataReceived post tasks that do nothing.
     */
    @Nullable
    private final Listener listener;

    /**
     * Enables the single automatic reconnect in disconnectDelayedCheck; the autoRetry field
     * records whether that reconnect has already been used.
     */
    private final boolean userAutoRetry;

    /**
     * Registers two observers with the base class. Each observer method forwards its event to the
     * callback thread. Most of them first drop the event when userDisconnected is set; the
     * connect-failure and disconnect events are always handled.
     */
    public Conn(@NonNull Context context, @NonNull BluetoothLeDevice bleDevice,
                @NonNull Handler handler, @Nullable Listener listener,
                boolean autoRetry) {
        super(context);
        this.bleDevice = bleDevice;
        mainHandler = new HandlerBase<>(Looper.getMainLooper(), this);
        callbackHandler = handler;
        this.listener = listener;
        this.userAutoRetry = autoRetry;

        // Lifecycle observer. Each method logs the event its log text names and forwards it to the
        // matching private handler on the callback thread.
        a(new com.obvelio.android.ble.observer.b() {
            @Override
            public void d(@NonNull BluetoothDevice device) {
                // The flag starts true and is set again by disconnectNow. Late connect events are
                // dropped so they cannot reset state on a link that is not wanted.
                if (userDisconnected.get()) {
                    Log.i(TAG, device+" onDeviceConnected: disconnect() called");
                    return;
                }
                Log.i(TAG, device+" onDeviceConnected");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears what an earlier session left behind: mtu back to 20, the app MTU,
                        // handshake, cipher, the reassembler and the bypass flag.
                        resetConnectionState(device);
                    }
                });
            }

            @Override
            public void c(@NonNull BluetoothDevice device) {
                if (userDisconnected.get()) {
                    Log.i(TAG, device+" onDeviceConnecting: disconnect() called");
                    return;
                }
                Log.i(TAG, device+" onDeviceConnecting");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        onDeviceConnecting(device);
                    }
                });
            }

            @Override
            public void b(@NonNull BluetoothDevice device, int reason, int status) {
                Log.i(TAG, device+" onDeviceFailedToConnect: reason="
                        +reason+"("+ com.obvelio.android.ble.error.a.c(reason)
                        +") and status="+status+"("+ com.obvelio.android.ble.error.a.b(status)+")");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        // Goes through disconnectDelayedCheck, so a 133 failure while connecting
                        // may start a reconnect instead of reporting a disconnect.
                        onConnectFailed(device, reason, status);
                    }
                });
            }

            @Override
            public void a(@NonNull BluetoothDevice device) {
                if (userDisconnected.get()) {
                    Log.i(TAG, device+" onDeviceReady: disconnect() called");
                    return;
                }
                // The handshake decision waits 500 ms and then runs on the callback handler.
                Log.d(TAG, device + " onDeviceReady: delay 500 for wait connection parameters updated finish");
                postCallbackAfter(new Runnable() {
                    @Override
                    public void run() {
                        // State and userDisconnected are both checked again because either may
                        // have changed during the 500 ms wait, for example through a disconnect.
                        if (state != ConnState.CONNECTING && state != ConnState.CONNECTED) {
                            Log.i(TAG, device
                                    + " onDeviceReady after delay 500: state="
                                    + state);
                            return;
                        }
                        if (userDisconnected.get()) {
                            Log.i(TAG, device+" onDeviceReady after delay 500: disconnect() called");
                            return;
                        }
                        decideHandshake(device);
                    }
                }, 500L);
            }

            @Override
            public void f(@NonNull BluetoothDevice device) {
                Log.i(TAG, device+" onDeviceDisconnecting");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        onDisconnecting(device);
                    }
                });
            }

            @Override
            public void a(@NonNull BluetoothDevice device, int reason, int status) {
                Log.i(TAG, device+" onDeviceDisconnected: reason="
                        +reason+"("+ com.obvelio.android.ble.error.a.c(reason)
                        +") and status="+status+"("+ com.obvelio.android.ble.error.a.b(status)+")");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        handleDisconnected(device, reason, status);
                    }
                });
            }
        });

        // Bonding observer. It pauses command execution while bonding is required and resumes it
        // when bonding ends, whether it succeeded or failed.
        com.obvelio.android.ble.observer.a observer = new com.obvelio.android.ble.observer.a() {
            @Override
            public void e(@NonNull BluetoothDevice device) {
                // As in the lifecycle observer, bonding events after disconnectNow are dropped.
                if (userDisconnected.get()) {
                    Log.i(TAG, device+" onBondingRequired: disconnect() called");
                    return;
                }
                Log.i(TAG, device+" onBondingRequired");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        onBondingRequired(device);
                    }
                });
            }

            @Override
            public void g(@NonNull BluetoothDevice device) {
                if (userDisconnected.get()) {
                    Log.i(TAG, device+" onBonded: disconnect() called");
                    return;
                }
                Log.i(TAG, device+" onBonded");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        onBonded(device);
                    }
                });
            }

            @Override
            public void b(@NonNull BluetoothDevice device) {
                if (userDisconnected.get()) {
                    Log.i(TAG, device+" onBondingFailed: disconnect() called");
                    return;
                }
                Log.i(TAG, device+" onBondingFailed");
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        onBondingFailed(device);
                    }
                });
            }
        };
        a(observer);
    }

    private void onDeviceConnecting(@NonNull BluetoothDevice device) {

    }

    /**
     * A failed connect attempt goes through the 133 retry check before it is treated as a
     * disconnect.
     */
    private void onConnectFailed(@NonNull BluetoothDevice device, int reason, int status) {
        disconnectDelayedCheck(device, reason, status);
    }

    /**
     * Failed bonding resumes the queue just as successful bonding does. pauseCmdExec and
     * resumeCmdExec return early when already in the target state, so repeated events have no
     * further effect.
     */
    private void onBondingFailed(@NonNull BluetoothDevice device) {
        resumeCmdExec();
    }

    /**
     * Pausing cancels the current command's timeout so it cannot time out while the system bonding
     * dialog is open.
     */
    private void onBondingRequired(@NonNull BluetoothDevice device) {
        pauseCmdExec();
    }

    /**
     * Only logs; the link stays up and commands keep running.
     */
    private void onNotifyFailed(@NonNull BluetoothDevice device, int status) {
        Log.w(TAG, device
                +" enable characteristic notifications failed: "
                + com.obvelio.android.ble.error.a.d(status));
    }

    // Called with the data that has just been written to the device
    private void onRawData(@NonNull BluetoothDevice device, byte[] data) {
        // 验证握手数据
        if (data[0] == (byte)0xBA
                && data.length > 13 && (data[8] & 0xFF) == 0xFF
                && (data[10] & 0xFF) == 0x00) {
            // The byte pre-checks pick out a written packet longer than 13 bytes that starts with
            // 0xBA and has 0xFF and 0x00 at offsets 8 and 10. It is decoded, and a decode error is
            // swallowed so ordinary writes continue through the rest of the method.
            try {
                FunDoPkt pkt = FunDoPkt.FunDoPktCodec.decode(data);
                if (pkt.getModule() == 0xFF && pkt.getCommand() == 0x00) {
                    // Only a packet with module 0xFF and command 0 starts a Handshake. While that
                    // object exists, onDataReceived routes every incoming notification through
                    // handleHandshakeData.
                    handshake = new Handshake(pkt, data);
                    handshakeState = HandshakeState.HANDSHAKING;
                }
            } catch (Throwable ignored) {
            }
        }
        // The write that created the Handshake passes the identical array, so only key derivation
        // runs; later writes are appended as more chunks of the request. A false result means the
        // request is complete with a payload under 32 bytes, and the handshake is dropped.
        if (handshake != null && !handshake.checkHandshakeData(data)) {
            handshakeState = HandshakeState.NONE;
            handshake = null;
        }

        // Writes are matched to the in-flight chunk by content, because this callback gets the
        // written bytes. A write that matches nothing leaves the send pipeline as it is.
        if (inFlightChunk != null && Arrays.equals(inFlightChunk.cipherData, data)) {
            PendingChunk next;
            // Every confirmed chunk restarts the current command's timeout, so a long multi-chunk
            // send does not time out partway.
            if (mNext != null) {
                onChunkWritten(mNext);
            }
            // Drain order: remaining chunks of the current packet first, then the next packet of a
            // split command, and the command counts as sent only when both queues are empty.
            next = chunkQueue.poll();
            inFlightChunk = next;
            if (next != null) {
                try {
                    sendChunk(next);
                } catch (Throwable e) {
                    if (mNext != null) {
                        failCmd(mNext, e);
                    }
                }
            }
            else {
                // A packet that fails to encrypt or send fails the current command, which goes
                // through failCmd's retry rules.
                Pkt nextPkt = pktQueue.poll();
                if (nextPkt != null) {
                    try {
                        encryptAndSend(nextPkt);
                    } catch (Throwable e) {
                        if (mNext != null) {
                            failCmd(mNext, e);
                        }
                    }
                }
                else if (mNext != null) {
                    // Moves the command to SENT and re-arms its timeout, now with the reply
                    // timeout or the 150 ms quiet period.
                    notifyCmdSent(mNext);
                    // A non-persistent flash packet whose command is 3 finishes as soon as it is
                    // written, without waiting for replies or the quiet timeout.
                    if (!mNext.isPersistent() && mNext.getBasePkt() instanceof FlashPktBuilder) {
                        int op = ((FlashPktBuilder) mNext.getBasePkt()).getCommand();
                        if (op == 3) {
                            finishCmd(mNext);
                        }
                    }
                }
            }
        }
    }

    /**
     * Setting the cipher and dropping the Handshake makes onDataReceived decrypt all later data
     * and lets encryptAndSend encrypt outgoing packets.
     */
    private void onHandshakeSuccess(BaseCipher cipher) {
        handshakeState = HandshakeState.SUCCESS;
        this.cipher = cipher;
        this.handshake = null;
    }

    /**
     * Settles the handshake without a cipher. isEncryptionActive turns true, so dispatchPkt starts
     * forwarding packets, but traffic stays unencrypted.
     */
    private void markUnsupported() {
        handshakeState = HandshakeState.UNSUPPORTED;
        cipher = null;
        handshake = null;
    }

    /**
     * Also disconnects. The FAILURE state makes the disconnect report CONN_STATUS_HANDSHAKE_FAILED
     * (-6) instead of 0.
     */
    private void markHandshakeFailed() {
        handshakeState = HandshakeState.FAILURE;
        cipher = null;
        handshake = null;
        disconnectInternal();
    }

    /**
     * Only logs. The mtu field used for chunking is set by handleCompatInfo, updateMtu and
     * resetConnectionState.
     */
    private void onMtuChanged(BluetoothDevice device, int mtu) {
        Log.i(TAG, device + " onMtuChanged: " + mtu);
    }

    /**
     * Clearing the write characteristic first makes sendChunk and dispatchCmd throw "disconnected"
     * for any send attempted while the link goes down.
     */
    private void onDisconnecting(@NonNull BluetoothDevice device) {
        synchronized (this) {
            writeCharacteristic = null;
            rxCharacteristic = null;
            bypassService = null;
        }
        state = ConnState.DISCONNECTING;
        notifyStateChanged(state, 0);
    }

    /**
     * Starts the handshake only when a write characteristic exists, the bypass flag is not set,
     * bleDevice.isFlagH() holds and the detected platform is -1 or 0. Otherwise the handshake is
     * marked unsupported and the link is reported CONNECTED right away.
     */
    private void decideHandshake(@NonNull BluetoothDevice device) {
        int hwPlat;
        boolean bypass;

        // 根据不同情况判断是否需要握手
        synchronized (this) {
            hwPlat = hwPlatform;
            bypass = (bypassService != null && bypassService) || writeCharacteristic == null;
        }
        if (!bypass && bleDevice.isFlagH()
                && (hwPlat == -1 || hwPlat == 0)) {
            startHandshake();
        } else {
            markUnsupported();
            state = ConnState.CONNECTED;
            notifyStateChanged(ConnState.CONNECTED, 0);
        }
    }

    /**
     * Supplies the base class's per-GATT callback object. Its d chooses the characteristic pair
     * from the discovered services, and its j wires the receive side.
     */
    @NonNull
    @Override
    protected com.obvelio.android.ble.b.b_2 s() {
        return new com.obvelio.android.ble.b.b_2() {

            @Override
            protected boolean d(@NonNull BluetoothGatt gatt) {
                List<BluetoothGattService> gattServices = gatt.getServices();
                BluetoothGattService useService = null;
                BluetoothGattCharacteristic write = null;
                BluetoothGattCharacteristic read = null;
                Integer serviceCount = null;
                if (gattServices != null) {
                    serviceCount = gattServices.size();
                }
                // Checked after the service count is read so the log still shows how many services
                // were found.
                if (userDisconnected.get()) {
                    Log.i(TAG, getBluetoothDevice() + " isRequiredServiceSupported: gattServices.size=" + serviceCount
                            + ", disconnect() called");
                    return false;
                }
                Log.i(TAG, getBluetoothDevice() + " isRequiredServiceSupported: gattServices.size=" + serviceCount);
                // In DFU mode no characteristics are stored, so the receive-side setup returns
                // early and isServiceReady stays false.
                if (bleDevice.isDfuMode()) {
                    // 当前地址代表远程设备的DFU模式
                    return true;
                }
                if (gattServices != null) {
                    // Only four service UUIDs are looked at. Inside each one, a receive
                    // characteristic is paired with a fixed write sibling: CONTROL_UUID_C with
                    // CONTROL_UUID_B, SECONDARY_RX with SECONDARY_TX, and SERVICE_65FF with
                    // SERVICE_72FF. The first service that yields a pair wins.
                    for (BluetoothGattService service : gattServices) {
                        UUID uuid = service.getUuid();
                        if (!uuid.equals(Uuids.CONTROL_UUID_A.getUuid()) && !uuid.equals(Uuids.SECONDARY_SERVICE.getUuid())
                                && !uuid.equals(Uuids.TERTIARY_SERVICE.getUuid()) && !uuid.equals(Uuids.SERVICE_4859.getUuid())) {
                            continue;
                        }
                        for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            UUID charaUuid = characteristic.getUuid();
                            BluetoothGattCharacteristic writeChara;
                            if (charaUuid.equals(Uuids.CONTROL_UUID_C.getUuid())) {
                                writeChara = service.getCharacteristic(Uuids.CONTROL_UUID_B.getUuid());
                            } else if (charaUuid.equals(Uuids.SECONDARY_RX.getUuid())) {
                                writeChara = service.getCharacteristic(Uuids.SECONDARY_TX.getUuid());
                            } else if (charaUuid.equals(Uuids.SERVICE_65FF.getUuid())) {
                                writeChara = service.getCharacteristic(Uuids.SERVICE_72FF.getUuid());
                            } else {
                                writeChara = null;
                            }
                            // A receive characteristic whose write sibling is absent from the same
                            // service is skipped, and the search goes on.
                            if (writeChara != null) {
                                useService = service;
                                write = writeChara;
                                read = characteristic;
                                break;
                            }
                        }
                        if (useService != null) {
                            break;
                        }
                    }
                }
                // 设置设备的硬件平台
                int hwPlat = BluetoothLeDeviceUtils.detectDeviceType(gatt);
                Log.i(TAG, "determineHwPlat: hwPlat=" + hwPlat);
                // The platform is detected on every discovery but stored only together with a
                // found pair. On the DFU-only path hwPlatform keeps its current value;
                // handleDisconnected resets it to -1.
                if (useService != null) {
                    // Written under the Conn lock because these fields are also read by public
                    // getters and by the callback thread.
                    synchronized (Conn.this) {
                        gattService = useService;
                        writeCharacteristic = write;
                        rxCharacteristic = read;
                        hwPlatform = hwPlat;
                    }
                    return true;
                } else if (BluetoothLeDeviceUtils.hasDfuService(gatt)) {
                    synchronized (Conn.this) {
                        bypassService = Boolean.TRUE;
                    }
                    return true;
                }
                return false;
            }

            @Override
            protected void I0() {

            }

            // Setup after discovery. It needs the receive characteristic from d, and in DFU mode
            // its absence is expected and not logged.
            @Override
            protected void j() {
                if (userDisconnected.get()) {
                    Log.i(TAG, getBluetoothDevice() + ": initialize: disconnect() called");
                    return;
                }
                Log.i(TAG, getBluetoothDevice() + " initialize");
                synchronized (Conn.this) {
                    // The lock keeps rxCharacteristic from being cleared by onDisconnecting or
                    // handleDisconnected while the requests below are built.
                    if (rxCharacteristic == null) {
                        if (!bleDevice.isDfuMode()) {
                            Log.w(TAG, getBluetoothDevice() + " initialize: rx is null");
                        }
                        return;
                    }
                    // Chains three requests: c(MAX_MTU) reporting to mtuCallback; l on the receive
                    // characteristic with dataCallback, the path into onDataReceived; and d on it,
                    // whose failure callback reaches onNotifyFailed.
                    Conn.this.c(MAX_MTU)
                            .b(mtuCallback)
                            .d();
                    Conn.this.l(rxCharacteristic)
                            .a(dataCallback);
                    Conn.this.d(rxCharacteristic)
                            .a(new com.obvelio.android.ble.callback.g() {
                                @Override
                                public void a(@NonNull BluetoothDevice device, int status) {
                                    runOnCallbackThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onNotifyFailed(device, status);
                                        }
                                    });
                                }
                            })
                            .d();
                }
            }
        };
    }

    @Override
    protected boolean E() {
        return true;
    }

    /**
     * Synchronized and returns early when already registered. registeredBondReceiver doubles as
     * the registered flag, so this method and unregisterBondReceiver never register twice or
     * unregister a receiver that was not registered.
     */
    private synchronized void registerBondReceiver() {
        if (registeredBondReceiver != null) {
            return;
        }
        registeredBondReceiver = bondReceiver;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        r().registerReceiver(registeredBondReceiver, filter);
    }

    /**
     * Called from notifyStateChangedWithStatus on every DISCONNECTED transition; it returns early
     * when nothing was registered.
     */
    private synchronized void unregisterBondReceiver() {
        if (registeredBondReceiver == null) {
            return;
        }
        r().unregisterReceiver(registeredBondReceiver);
        registeredBondReceiver = null;
    }

    /**
     * The reported MTU is only logged through onMtuChanged; it does not change the mtu field.
     */
    private final i mtuCallback = new i() {
        @Override
        public void a(@NonNull BluetoothDevice device, int mtu) {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    onMtuChanged(device, mtu);
                }
            });
        }
    };

    /**
     * Resumes the queue. When a command failed while paused, resumeCmdExec resends it from the
     * start.
     */
    private void onBonded(@NonNull BluetoothDevice device) {
        resumeCmdExec();
    }

    /**
     * Listens to system bond broadcasts for this device only. Both actions have an effect only
     * while the state is CONNECTING, which covers the bond-before-connect phase of
     * startConnecting.
     */
    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        private String getBondStateName(int state) {
            switch (state) {
                case BluetoothDevice.BOND_NONE:
                    return "BOND_NONE";
                case BluetoothDevice.BOND_BONDING:
                    return "BOND_BONDING";
                case BluetoothDevice.BOND_BONDED:
                    return "BOND_BONDED";
                default:
                    return "BOND_unknown";
            }
        }

        private String getVariantName(int variant) {
            switch (variant) {
                case 0:
                    return "VARIANT_PIN";
                case 1:
                    return "VARIANT_PASSKEY";
                case 2:
                    return "VARIANT_PASSKEY_CONFIRMATION";
                case 3:
                    return "VARIANT_CONSENT";
                case 4:
                    return "VARIANT_DISPLAY_PASSKEY";
                case 5:
                    return "VARIANT_DISPLAY_PIN";
                case 6:
                    return "VARIANT_OOB_CONSENT";
                case 7:
                    return "VARIANT_PIN_16_DIGITS";
                default:
                    return "VARIANT_unknown";
            }
        }

        // A broadcast without an action is ignored. The device check compares against bleDevice's
        // device, so broadcasts for other devices are ignored too.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if(action == null) return;

            if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                final BluetoothDevice _device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                final int variant = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, 0);
                final int passkey = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 0);
                // The pairing variant and key are read before the device filter but are only
                // logged.
                if (!bleDevice.getDevice().equals(_device)) {
                    return;
                }
                Log.d(TAG, "PAIRING_REQUEST: "+ _device
                        + " variant=["+variant+"]"+getVariantName(variant)
                        + " passkey="+passkey);
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        // A pairing request outside CONNECTING is ignored. Inside it,
                        // STATUS_PAIRING_REQUEST (-2) reaches the listener.
                        if (state != ConnState.CONNECTING) {
                            return;
                        }
                        notifyListenerStatus(STATUS_PAIRING_REQUEST);
                    }
                });
            }
            else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                final BluetoothDevice _device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                final int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
                final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                if (!bleDevice.getDevice().equals(_device)) {
                    return;
                }
                Log.d(TAG, "BOND_STATE: "+ _device
                        + " [" + previousBondState + "]" + getBondStateName(previousBondState)
                        + " -> [" + bondState + "]" + getBondStateName(bondState));
                runOnCallbackThread(new Runnable() {
                    @Override
                    public void run() {
                        if (state != ConnState.CONNECTING) {
                            return;
                        }
                        // BOND_BONDING and unknown states are ignored. BOND_NONE reports -4 and
                        // aborts the attempt. BOND_BONDED reports -3 and starts the GATT connect
                        // that startConnecting deferred.
                        switch (bondState) {
                            case BluetoothDevice.BOND_NONE:
                                notifyListenerStatus(STATUS_BOND_NONE);
                                disconnectInternal();
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                notifyListenerStatus(STATUS_BONDED);
                                connectAfterBond();
                                break;
                        }
                    }
                });
            }
        }
    };

    /**
     * Identity token for the pending delayed disconnect. Clearing it in startConnect,
     * disconnectNow, disconnectInternal or handleDisconnected cancels a scheduled DisconnectTask
     * without removing it from the handler.
     */
    @Nullable
    private DisconnectTask disconnectTask;

    // GATT_ERROR 133 while connecting: retry once with the other connect mode
    private void disconnectDelayedCheck(@NonNull BluetoothDevice device, int reason, int status) {
        // Reconnects only when the state is still CONNECTING, no disconnect was requested or
        // scheduled, retry is enabled and has not been used. Any other failure is handled as a
        // disconnect. Example: the first attempt with useLegacy false fails with 133, so autoRetry
        // becomes true and connectLeDevice(true) runs; a second 133 goes to handleDisconnected.
        if (status == 133
                && state == ConnState.CONNECTING && !userDisconnected.get() && disconnectTask == null
                && userAutoRetry && !autoRetry) {
            Log.w(TAG, device+" onDeviceFailedToConnect with GATT_ERROR[133 0x85]! retry connect");
            autoRetry = true;
            connectLeDevice(!useLegacyConnect);
        }
        else {
            handleDisconnected(device, reason, status);
        }
    }

    /**
     * Scheduled by disconnectDelayed.
     */
    private class DisconnectTask implements Runnable {
        @Override
        public void run() {
            // Does nothing unless it is still the current task, so a connect or disconnect after
            // scheduling cancels it.
            if (DisconnectTask.this != disconnectTask) {
                return;
            }
            disconnectNow();
        }
    }

    /**
     * Identity token for a pending delayed close. closeGatt clears it, which makes an already
     * scheduled CloseTask do nothing.
     */
    @Nullable
    private CloseTask delayedCloseTask;

    /**
     * Scheduled by closeDelayed. It runs only while it is still the current delayedCloseTask.
     */
    private class CloseTask implements Runnable {
        @Override
        public void run() {
            if (CloseTask.this != delayedCloseTask) {
                return;
            }
            closeGatt();
        }
    }

    /**
     * Static, so the numbers rise across all Conn instances. They serve only as the
     * first-in-first-out tie-break in cmdQueue and make sure no two commands share one.
     */
    private static final AtomicLong sSeq = new AtomicLong();

    /**
     * State of one key exchange: the request packet, rebuilt from written chunks; the two 16-byte
     * halves of its random payload; the reply as it arrives; and the cipher built at each step.
     */
    private static class Handshake {
        private final FunDoPkt pkt;
        private final byte[] pktData;
        private byte[]  sessionKey, randomData;
        private FunDoPkt reply;
        private BaseCipher cipher;

        Handshake(FunDoPkt pkt, byte[] pktData) {
            this.pkt = pkt;
            this.pktData = pktData;
            Log.v(TAG, "Handshake: FF00...");
        }

        /**
         * The reference check tells the write that created this object apart from later writes,
         * whose bytes are appended to the request before the keys are derived again.
         */
        private boolean checkHandshakeData(byte[] data) {
            if (data == pktData) {
                return deriveSessionKey();
            }
            else {
                pkt.appendBytes(data);
                return deriveSessionKey();
            }
        }

        /**
         * Returns true while the request is still incomplete, so partial writes keep the handshake
         * alive. A complete request with a payload under 32 bytes returns false.
         */
        private boolean deriveSessionKey() {
            if (pkt.getPayload().length < pkt.getExpectedLength()) {
                return true;
            }
            byte[] payload = pkt.getPayload();
            // Bytes 0–15 become randomData and bytes 16–31 sessionKey. A provisional cipher of
            // type 1 is built from randomData to read the reply; if creation fails it stays null
            // and the reply is read unencrypted.
            if (payload.length >= 32) {
                randomData = new byte[16];
                sessionKey = new byte[16];
                System.arraycopy(payload, 0, randomData, 0, 16);
                System.arraycopy(payload, 16, sessionKey, 0, sessionKey.length);
                try {
                    // Runs again for each appended chunk once the payload is complete, so
                    // randomData, sessionKey and the provisional cipher are rebuilt from the same
                    // payload.
                    cipher = BaseCipher.create(1, randomData);
                } catch (Exception e) {
                    Log.v(TAG, "Handshake: FF00 send: Cipher.newInstance(1): " + ParseUtils.describeThrowable(e), e);
                }
                return true;
            }
            return false;
        }

        /**
         * Returns one of four results: the complete reply FunDoPkt; Boolean.TRUE when more reply
         * data is expected; Boolean.FALSE when a continuation chunk fails to decrypt; or the input
         * array when the data is not the reply, which handleHandshakeData then processes as plain
         * data.
         */
        private Object decryptHandshakeData(byte[] data) {
            Object result = data;
            BaseCipher cipher = this.cipher;
            if (cipher == null) {
                return data;
            }
            byte[] decryptedData = null;
            try {
                // Before the first reply chunk, a decryption error is swallowed so the received
                // bytes can still be tried as an unencrypted reply.
                decryptedData = cipher.decrypt(data);
            } catch (Throwable e) {
                if (reply != null) {
                    Log.w(TAG, "Handshake: FF00 recv: Cipher.decrypt: " + ParseUtils.describeThrowable(e), e);
                    return Boolean.FALSE;
                }
            }

            if (reply == null) {
                // The first reply chunk must start with 0xBA, either after decryption or as
                // received. Otherwise the bytes are returned unchanged.
                if (decryptedData == null || decryptedData[0] != (byte) 0xBA) {
                    if (data[0] != (byte) 0xBA) {
                        return data;
                    }
                    decryptedData = data;
                }
                try {
                    FunDoPkt tempPs = (FunDoHandshakePkt) FunDoPkt.FunDoPktCodec.decode(decryptedData);
                    // Only a reply that matches the request is kept. A decode error or a mismatch
                    // returns result, which at that point is still the input array.
                    if (pkt.matches(tempPs)) {
                        reply = tempPs;
                        if (tempPs.getPayload().length >= reply.getExpectedLength()) {
                            return reply;
                        }
                        result = Boolean.TRUE;
                    }
                } catch (Throwable ignored) {
                }
                return result;
            }
            // 收到的包载叠加
            reply.appendBytes(decryptedData);
            // Continuation chunks are appended in decrypted form, and the reply is returned once
            // its payload reaches the expected length.
            if (reply.getPayload().length >= reply.getExpectedLength()) {
                return reply;
            }
            return Boolean.TRUE;
        }

        /**
         * Returns null when the reply is not module 0xFF, and handleHandshakeData then takes no
         * action. Command 0 gives UNSUPPORTED, command 1 is checked below, and any other command
         * gives FAILURE.
         */
        HandshakeState checkHandshakeResponse(FunDoPkt reply) {
            if (reply.getModule() != 0xFF) {
                return null;
            }
            if (reply.getCommand() == 0) {
                Log.v(TAG, "Handshake: FF00 end: unsupported");
                return HandshakeState.UNSUPPORTED;
            }
            else if (reply.getCommand() == 1) {
                byte[] payload = reply.getPayload();
                // Payload layout: bytes 0–15 are XORed with randomData to form the real key, byte
                // 16 selects the cipher type, and bytes 17–32 must decrypt to the sessionKey that
                // was sent. That layout needs at least 33 bytes.
                if (payload.length < 33) {
                    Log.e(TAG, "Handshake: FF00 end: invalid response");
                    return HandshakeState.FAILURE;
                }
                byte[] newRandom = new byte[16];
                System.arraycopy(payload, 0, newRandom, 0, 16);
                // The new cipher replaces the provisional one. If creation fails, the provisional
                // cipher stays and is used for the check below.
                byte[] realKey = BaseCipher.xor(randomData, newRandom);
                int security = payload[16] & 0xFF;

                try {
                    cipher = BaseCipher.create(security, realKey);
                } catch (Exception e) {
                    Log.v(TAG, "Handshake: FF00 end: Cipher.newInstance("+(payload[16]&0xFF)+"): " + ParseUtils.describeThrowable(e), e);
                }
                byte[] newKey = new byte[sessionKey.length];
                System.arraycopy(payload, 17, newKey, 0, newKey.length);
                // Starts empty, so when there is no cipher or decryption throws, the comparison
                // with the 16-byte sessionKey fails and the result is FAILURE.
                byte[] decryptedData = new byte[0];
                try {
                    BaseCipher cipher = this.cipher;
                    if (cipher != null) {
                        decryptedData = cipher.decrypt(newKey);
                    }
                } catch (Exception e) {
                    Log.v(TAG, "Handshake: FF00 end: Cipher.decrypt: " + ParseUtils.describeThrowable(e), e);
                }
                if (Arrays.equals(sessionKey, decryptedData)) {
                    Log.v(TAG, "Handshake: FF00 end: success");
                    return HandshakeState.SUCCESS;
                } else {
                    Log.e(TAG, "Handshake: FF00 end: token error");
                    return HandshakeState.FAILURE;
                }
            }
            else {
                Log.e(TAG, "Handshake: FF00 end: invalid response");
                return HandshakeState.FAILURE;
            }
        }
    }

    /**
     * One write unit. cipherData is what gets written and what onRawData compares the echoed write
     * against; plainData is only logged. Without encryption both fields hold the same array.
     */
    private static class PendingChunk {
        byte[] plainData;
        byte[] cipherData;

        PendingChunk(byte[] plainData, byte[] cipherData) {
            this.plainData = plainData;
            this.cipherData = cipherData;
        }
    }

    /**
     * Transport tag that log() passes to Log.print.
     */
    private static final String LE_TRANSPORT = "LE";

    /**
     * Incoming notifications from the receive characteristic, moved to the callback thread before
     * onDataReceived runs.
     */
    private final com.obvelio.android.ble.callback.e dataCallback = new com.obvelio.android.ble.callback.e() {
        @Override
        public void a(@NonNull BluetoothDevice device, @NonNull com.obvelio.android.ble.data.a data) {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    onDataReceived(device, data.a());
                }
            });
        }
    };

    /**
     * Restarts the current command's timeout after each completed write. It reads mNext when it
     * runs, not when the write was issued.
     */
    private final com.obvelio.android.ble.callback.b writeDoneCallback = new com.obvelio.android.ble.callback.b() {
        @Override
        public void a(@NonNull BluetoothDevice device) {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    onChunkWritten(mNext);
                }
            });
        }
    };

    /**
     * Attached to every write. It passes the written bytes to onRawData, which starts handshakes
     * and moves the chunk pipeline forward.
     */
    private final com.obvelio.android.ble.callback.f notifyCallback = new com.obvelio.android.ble.callback.f() {
        @Override
        public void a(@NonNull BluetoothDevice device, @NonNull com.obvelio.android.ble.data.a data) {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    onRawData(device, data.a());
                }
            });
        }
    };

    /**
     * A failed write fails the current command with an IOException carrying the status, and
     * failCmd then retries after 500 ms while attempts remain.
     */
    private final com.obvelio.android.ble.callback.g writeFailCallback =  new com.obvelio.android.ble.callback.g() {
        @Override
        public void a(@NonNull BluetoothDevice device, int status) {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    onDataSendFailed(device, status);
                }
            });
        }
    };

    /**
     * Uses status -4 so an invalid request takes the same failCmd path as a failed write.
     */
    private final h invalidRequestCallback = new h() {
        @Override
        public void a() {
            runOnCallbackThread(new Runnable() {
                @Override
                public void run() {
                    onDataSendFailed(getBluetoothDevice(), -4);
                }
            });
        }
    };

    /**
     * Must run on the callback thread, since it touches cmdQueue and mNext. Each command gets its
     * own ReceiveTask as the timeout action, a fresh retry count and the next sequence number, and
     * starts right away if the link is idle.
     */
    void enqueueCmd(Cmd cmd) {
        cmd.setConnection(this);
        cmd.setFinishAction(new ReceiveTask(cmd));
        cmd.resetRetry();
        // The sequence number is the tie-break among equal priorities, so commands of one priority
        // run in the order they were enqueued.
        cmd.setSentTime(sSeq.getAndIncrement());
        cmdQueue.offer(cmd);
        sendNextIfIdle();
    }

    /**
     * Always starts with the non-legacy connect mode; only the 133 retry switches mode.
     */
    private void connectAfterBond() {
        connectLeDeviceWrapper(false);
    }

    /**
     * Restarts the timeout only if cmd is still mNext; restartCmdTimeout checks that.
     */
    private void onChunkWritten(Cmd cmd) {
        restartCmdTimeout(cmd);
    }

    /**
     * Does nothing while paused, leaving mNext as it is. Otherwise it takes the highest-priority
     * queued command. With an empty queue mNext becomes null, which is the idle state
     * sendNextIfIdle looks for.
     */
    private void pollNextCmd() {
        if (cmdPaused) {
            return;
        }
        if ((mNext = cmdQueue.poll()) != null) {
            sendCurrentCmd();
        }
    }

    /**
     * Also used for retries and after resuming.
     */
    private void sendCurrentCmd() {
        try {
            // Clearing both queues drops any half-sent packets of an earlier attempt before the
            // command is rebuilt. Any exception goes to failCmd, which decides whether to retry.
            pktQueue.clear();
            chunkQueue.clear();
            mNext.reset();
            notifyCmdListener(mNext);
            notifyCmdStart(mNext);
            dispatchCmd(mNext);
        } catch (Throwable e) {
            failCmd(mNext, e);
        }
    }

    /**
     * Starts a command only when isServiceReady() holds and nothing is running. Otherwise the
     * command waits until finishCmd, failCmd or resumeCmdExec polls the queue.
     */
    private void sendNextIfIdle() {
        if (isServiceReady() && mNext == null) {
            pollNextCmd();
        }
    }

    /**
     * With no current command the failure is only logged.
     */
    private void onDataSendFailed(@NonNull BluetoothDevice device, int status) {
        Log.d(TAG, device + " onDataSendFailed: " + com.obvelio.android.ble.error.a.d(status));
        if (mNext != null) {
            failCmd(mNext, new IOException("send data error status: "+status));
        }
    }

    /**
     * Sends 32 random bytes as handshake command 0, made of two 16-byte halves. The Handshake
     * object is not created here; onRawData creates it when it sees the written request, so the
     * key halves come from exactly what was sent.
     */
    private void startHandshake() {
        SecureRandom random = new SecureRandom();
        byte[] randA = new byte[16];
        byte[] randB = new byte[16];
        random.nextBytes(randA);
        random.nextBytes(randB);

        byte[] payload = new byte[32];
        System.arraycopy(randA, 0, payload, 0, 16);
        System.arraycopy(randB, 0, payload, 16, 16);

        // Persistent, so it waits for its full timeout instead of the 150 ms quiet period, and it
        // is sent with a single attempt.
        Cmd cmd = Cmd.builder(FunDoHandshakePkt.newBuilder()
                .setCommand(0)
                .setPayload(payload))
                .setAttempts(1)
                .setPersistent(true)
                .setRepeatable(false)
                .setListener(new Cmd.SimpleListener() {
            @Override
            public void handleDone(Conn conn, Cmd cmd, List<Pkt> packets) {
                if (!isEncryptionActive() || isHandshakeFailed()) {
                    return;
                }
                Conn.this.state = ConnState.CONNECTED;
                notifyStateChanged(ConnState.CONNECTED, 0);
            }

            @Override
            public void handleFailure(@Nullable Conn conn, Cmd cmd, Throwable throwable) {
                String errmsg;
                Boolean nextState;
                if (throwable instanceof TimeoutException) {
                    errmsg = "timeout";
                    nextState = true;
                }
                else if (throwable instanceof IOException) {
                    String message = throwable.getMessage();
                    if ("disconnected".equals(message) || "not connected yet".equals(message)) {
                        nextState = null;
                    }
                    else {
                        nextState = false;
                    }
                    errmsg = "onFailure: " + ParseUtils.describeThrowable(throwable);
                }
                else {
                    errmsg = "onFailure: " + ParseUtils.describeThrowable(throwable);
                    nextState = true;
                }
                Log.w(TAG, getBluetoothDevice() + " FF00: " + errmsg);
                markUnsupported();
                // A null nextState marks the "disconnected" and "not connected yet" messages,
                // which failCmd also treats as final.
                if (nextState == null) {
                    // 忽略，因为连接已经断开
                    return;
                }
                if (nextState) {
                    Conn.this.state = ConnState.CONNECTED;
                    notifyStateChanged(ConnState.CONNECTED, 0);
                }
                else {
                    disconnectInternal();
                }
            }
        }).build();

        enqueueCmd(cmd);
    }

    // Runs when the current command's timeout expires
    private class ReceiveTask implements Runnable {
        /**
         * One instance per command. restartCmdTimeout posts it and cancelCmdTimeout removes it by
         * identity, so it must not be swapped while the command runs.
         */
        @NonNull
        private final Cmd cmd;

        private ReceiveTask(@NonNull Cmd cmd) {
            this.cmd = cmd;
        }

        @Override
        public void run() {
            // On expiry, partial reply data is first handed to the command or to waiting packets,
            // and only then does the command fail with a timeout.
            handleReassembled(cmd);
        }

    }

    /**
     * Records the mode so a 133 retry can switch it. The connect request is built from a(device),
     * with b() set true for device type 3 or legacy mode, c(1), d(60000L), and failure callbacks
     * that only log.
     */
    private void connectLeDevice(boolean useLegacy) {
        Log.v(TAG, "doConnectLe LE useLegacyConnectGatt=" + useLegacy);
        useLegacyConnect = useLegacy;
        // Kept in pendingConnection so disconnectInternal and releaseConnection can call v() on it
        // before issuing their own request.
        pendingConnection = a(bleDevice.getDevice())
                .b(bleDevice.getDeviceType() == 3 || useLegacy)
                .c(1)
                .d(60000L)
                .a(new com.obvelio.android.ble.callback.g() {
                    @Override
                    public void a(@NonNull BluetoothDevice device, int status) {
                        Log.d(TAG, device + " internalConnectLe: connect: fail status="
                                + com.obvelio.android.ble.error.a.d(status));
                    }
                })
                .a(new h() {
                    @Override
                    public void a() {
                        Log.d(TAG, getBluetoothDevice() + " internalConnectLe: connect: invalid request");
                    }
                });
        // Runs on the main handler, after BLE requests posted earlier.
        postBleTask(new Runnable() {
            @Override
            public void run() {
                pendingConnection.d();
            }
        });
    }

    /**
     * Volatile for the double-checked creation in startPushFlashData. Once created it sees each
     * command as it starts, gets first claim on incoming packets and is told about disconnects.
     */
    private volatile FlashDataPusher pushFlashController;

    /**
     * Created lazily by startClockDialPush and reused for later pushes.
     */
    private volatile ClockDialPushWorker clockDialController;

    /**
     * Created lazily by startWatchFacePush under the WatchFacePusher class lock.
     */
    private volatile WatchFacePusher watchFaceController;

    /**
     * Only the flash pusher is told about disconnects.
     */
    private void notifyDisconnectListener() {
        if (pushFlashController != null) {
            pushFlashController.onDisconnected();
        }
    }

    /**
     * Prefixes every message with the device and logs it under the "LE" transport tag.
     */
    @Override
    public void log(int priority, @NonNull String message) {
        Log.print(priority, LE_TRANSPORT, getBluetoothDevice() + " " + message);
    }

    @Override
    public int a() {
        return 2;
    }

    public Context getContext() {
        return r();
    }

    /**
     * Requires a write characteristic, a device type other than 3 and isLe(). The characteristic
     * is read under the lock because discovery and disconnect change it from other threads.
     */
    public boolean isServiceReady() {
        synchronized (this) {
            if (writeCharacteristic == null) {
                return false;
            }
        }
        // Device type 3 is also the case that sets the b() flag true in connectLeDevice.
        if (bleDevice.getDeviceType() == 3) {
            return false;
        }
        return bleDevice.isLe();
    }

    /**
     * DFU mode always counts as bypass, and otherwise the flag set by discovery decides; null
     * counts as false.
     */
    public boolean isBypassService() {
        if (bleDevice.isDfuMode()) {
            return true;
        }
        synchronized (this) {
            Boolean bypass = bypassService;
            return bypass != null && bypass;
        }
    }

    private static final String TAG = "Conn";

    /**
     * Values passed to Listener.onPairingStatus: -1 when a bond request is sent, -2 on a pairing
     * request, -3 on BOND_BONDED, and -4 when the bond state goes to BOND_NONE.
     */
    public static final int STATUS_BONDING = -1;
    public static final int STATUS_PAIRING_REQUEST = -2;
    public static final int STATUS_BONDED = -3;
    public static final int STATUS_BOND_NONE = -4;

    /**
     * Clearing delayedCloseTask first stops a scheduled CloseTask from running a second close.
     */
    public void closeGatt() {
        Log.i(TAG, "close " + bleDevice.getDevice());
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                delayedCloseTask = null;
                releaseConnection();
            }
        });
    }

    /**
     * Starts at 20 for each session and is changed only by COMPAT_INFO, updateMtu or a reset.
     */
    @IntRange(from = 20, to = MAX_MTU)
    public int getMtu() {
        return mtu;
    }

    /**
     * Rounds the app MTU to the cipher block size; without a cipher the app MTU is returned
     * unchanged.
     */
    @IntRange(from = MIN_TRANSFER_SIZE, to = MAX_TRANSFER_SIZE)
    public int getMaxTransferSize() {
        int size = getAppMtu();
        BaseCipher cipher = Conn.this.cipher;
        if (cipher != null) {
            int mtu = getMtu();
            int blockSize = cipher.getBlockSize();
            if (blockSize <= 0) {
                blockSize = 1;
            }
            // If the link MTU rounded down to whole blocks exceeds the app MTU, the app MTU is
            // rounded down to whole blocks: app MTU 190, mtu 244 and block 16 give 240 > 190 and a
            // result of 176. Otherwise it is rounded down to a multiple of the rounded MTU: app
            // MTU 512 with mtu 244 gives 480.
            int mtuIncreasedBySec = mtu / blockSize * blockSize;
            if (mtuIncreasedBySec > size) {
                size = size / blockSize * blockSize;
            } else {
                size = size / mtuIncreasedBySec * mtuIncreasedBySec;
            }
        }
        return size;
    }

    /**
     * Returns 1 when there is no cipher or the cipher reports a block size of 0 or less.
     */
    @IntRange(from = 1, to = 512)
    public int getCipherBlockSize() {
        BaseCipher cipher = Conn.this.cipher;
        int blockSize = 1;
        if (cipher != null) {
            int size = cipher.getBlockSize();
            if (size > 0) {
                blockSize = size;
            }
        }
        return blockSize;
    }

    /**
     * Cancels any scheduled delayed disconnect first. It then connects only if userDisconnected
     * was true.
     */
    public void startConnect() {
        Log.i(TAG, "connect " + bleDevice.getDevice());
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                disconnectTask = null;
                // The compareAndSet makes a second startConnect without a disconnect in between a
                // no-op.
                if (userDisconnected.compareAndSet(true, false)) {
                    startConnecting();
                }
            }
        });
    }

    /**
     * Repeated calls while CONNECTING or CONNECTED only report the current state again.
     */
    private void startConnecting() {
        if (state == ConnState.CONNECTING) {
            Log.i(TAG, "connect " + bleDevice.getDevice() + " already in connecting");
            notifyStateChanged(state, 0);
            return;
        }
        if (state == ConnState.CONNECTED) {
            Log.i(TAG, "connect " + bleDevice.getDevice() + " already connected");
            notifyStateChanged(state, 0);
            return;
        }
        Log.i(TAG, "connect " + bleDevice.getDevice() + " connecting");
        state = ConnState.CONNECTING;
        notifyStateChanged(state, 0);

        // 建立GATT连接之前先配对
        postBleTask(new Runnable() {
            @Override
            public void run() {
                // The bond check runs on the main handler. When a bond request is sent, the GATT
                // connect waits for bondReceiver to see BOND_BONDED; an already bonded device
                // connects straight away.
                boolean requestBondBeforeConnectGatt = bleDevice.shouldPairBeforeConnectGatt();
                boolean bondRequestSent = false;
                if (requestBondBeforeConnectGatt) {
                    registerBondReceiver();

                    if (bleDevice.getDevice().getBondState() != BluetoothDevice.BOND_BONDED) {
                        bondRequestSent = true;
                        notifyListenerStatus(STATUS_BONDING);
                        PairUtil.createBond(bleDevice.getDevice());
                    }
                }
                // Resetting autoRetry here gives each startConnect without bonding one 133 retry;
                // the bonded path leaves autoRetry as it was.
                if (!bondRequestSent) {
                    runOnCallbackThread(new Runnable() {
                        @Override
                        public void run() {
                            autoRetry = false;
                            connectAfterBond();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets userDisconnected, which also silences the observer callbacks. A second call before the
     * next startConnect does nothing.
     */
    public void disconnectNow() {
        Log.i(TAG, "disconnect " + bleDevice.getDevice());
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                disconnectTask = null;
                // Only the first call after a connect gets past the compareAndSet.
                if (userDisconnected.compareAndSet(false, true)) {
                    disconnectInternal();
                }
            }
        });
    }

    /**
     * Leaves userDisconnected as it is, so it also serves internal aborts such as a lost bond or a
     * failed handshake. disconnectTask is cleared so a scheduled delayed disconnect does not run
     * afterwards.
     */
    private void disconnectInternal() {
        Log.d(TAG, "internalDisconnect " + bleDevice.getDevice());
        disconnectTask = null;
        // The pending connect request is taken and cleared on the callback thread; v() is then
        // called on it on the main handler before j() with d(3000L) is issued.
        final com.obvelio.android.ble.h c = pendingConnection;
        pendingConnection = null;
        postBleTask(new Runnable() {
            @Override
            public void run() {
                if (c != null) {
                    Log.v(TAG, bleDevice.getDevice() + " internalDisconnect: cancelPendingConnection");
                    c.v();
                }
                // Whichever callback comes back sets DISCONNECTED, unless handleDisconnected has
                // already done so.
                Conn.this.j()
                        .d(3000L)
                        .a((com.obvelio.android.ble.callback.m) device -> runOnCallbackThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v(TAG, device + " internalDisconnect: disconnectRequest: done");
                                // This check keeps a second DISCONNECTED notification out when the
                                // observer's disconnect event was handled first.
                                if (state != ConnState.DISCONNECTED) {
                                    state = ConnState.DISCONNECTED;
                                    notifyStateChanged(state, handshakeState == HandshakeState.FAILURE ? CONN_STATUS_HANDSHAKE_FAILED : 0);
                                }
                            }
                        })).a(new com.obvelio.android.ble.callback.g() {
                            @Override
                            public void a(@NonNull BluetoothDevice device, int status) {
                                runOnCallbackThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, device + " internalDisconnect: disconnectRequest: fail status="
                                                + com.obvelio.android.ble.error.a.d(status));
                                        if (state != ConnState.DISCONNECTED) {
                                            state = ConnState.DISCONNECTED;
                                            notifyStateChanged(state, handshakeState == HandshakeState.FAILURE ? CONN_STATUS_HANDSHAKE_FAILED : 0);
                                        }
                                    }
                                });
                            }
                        }).a(new h() {
                            @Override
                            public void a() {
                                runOnCallbackThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d(TAG, getBluetoothDevice()
                                                + " internalDisconnect: disconnectRequest: invalid request");
                                        if (state != ConnState.DISCONNECTED) {
                                            state = ConnState.DISCONNECTED;
                                            notifyStateChanged(state, handshakeState == HandshakeState.FAILURE ? CONN_STATUS_HANDSHAKE_FAILED : 0);
                                        }
                                    }
                                });
                            }
                        }).d();
            }
        });
    }


    /**
     * Starts true, so the connection counts as user-disconnected until startConnect clears it, and
     * observer events before that are dropped.
     */
    private final AtomicBoolean userDisconnected = new AtomicBoolean(true);
    /**
     * Written on the callback thread. The bond receiver, the 133 retry and decideHandshake all
     * check it.
     */
    @NonNull
    private ConnState state = ConnState.DISCONNECTED;

    /**
     * Evaluates to 20. It is the starting mtu of each session and the floor updateMtu applies.
     */
    public static final int DEFAULT_MTU = 23 - 3;

    /**
     * Chunk size basis for getChunkSize and getMaxTransferSize.
     */
    private int mtu = DEFAULT_MTU;

    /**
     * Fallback and floor for the app-level MTU taken from COMPAT_INFO. dispatchCmd splits
     * ack-required packets larger than getAppMtu().
     */
    public static final int DEFAULT_APP_MTU = 190;
    /**
     * Upper bound of the size annotations.
     */
    public static final int MAX_TRANSFER_SIZE = 65535;

    /**
     * Null until a COMPAT_INFO packet (module 1, command 21) arrives, and reset to null for each
     * session; hasAppMtu reports whether it is set.
     */
    private Integer appMtuValue = null;

    /**
     * Set with the characteristics during discovery. dispatchCmd fails with "not connected yet"
     * while it is null.
     */
    private BluetoothGattService gattService;

    /**
     * Non-null means a usable write path. All GATT fields are read and written under the Conn
     * lock.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private BluetoothGattCharacteristic rxCharacteristic;
    /**
     * -1 until discovery stores the detected value. decideHandshake handshakes only for -1 or 0.
     */
    private int hwPlatform = -1;
    /**
     * NONE and HANDSHAKING mean not settled; isEncryptionActive and dispatchPkt depend on this
     * field.
     */
    private HandshakeState handshakeState = HandshakeState.NONE;
    /**
     * Non-null only from the written handshake request until a verdict. While it is set, incoming
     * data goes to handleHandshakeData.
     */
    private Handshake handshake;
    /**
     * Set only by a successful handshake and cleared by every reset, unsupported verdict or
     * failure.
     */
    private BaseCipher cipher;
    /**
     * Only ever null or TRUE. TRUE means discovery found only a DFU service.
     */
    @Nullable
    private Boolean bypassService;
    /**
     * True once the single 133 reconnect has been used. startConnect's no-bond path resets it.
     */
    private boolean autoRetry;
    /**
     * The mode of the last connect attempt; the 133 retry uses the opposite.
     */
    private boolean useLegacyConnect;

    /**
     * Higher priority first, then lower sequence number. Example: priorities 0, 5, 0 enqueued with
     * sequence numbers 1, 2, 3 run in the order 2, 1, 3.
     */
    private final Queue<Cmd> cmdQueue = new PriorityQueue<>(8, new Comparator<Cmd>() {
        @Override
        public int compare(Cmd c1, Cmd c2) {
            int ret = c2.getPriority() - c1.getPriority();
            if (ret != 0) {
                return ret;
            }
            if (c1.getSentTime() > c2.getSentTime()) {
                return 1;
            }
            else if (c1.getSentTime() == c2.getSentTime()) {
                return 0;
            }
            return -1;

        }
    });

    /**
     * Packets of the current command still to send. There is more than one only when dispatchCmd
     * split a payload.
     */
    private final Queue<Pkt> pktQueue = new LinkedList<>();
    /**
     * Write-sized slices of the packet being sent; it is emptied before the next packet is
     * encrypted.
     */
    private final Queue<PendingChunk> chunkQueue = new LinkedList<>();

    /**
     * One reassembler for all incoming data. It is reset for each session and drained on timeout
     * by handleReassembled.
     */
    private final FunDoPkt.FunDoReassembler reassembler = new FunDoPkt.FunDoReassembler();

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        }
    };

    /**
     * Non-null exactly while the bond receiver is registered.
     */
    private BroadcastReceiver registeredBondReceiver;

    /**
     * The chunk whose echoed write onRawData waits for; null when nothing is in flight.
     */
    private PendingChunk inFlightChunk;
    /**
     * Connect request that disconnectInternal or releaseConnection can still cancel.
     */
    private com.obvelio.android.ble.h pendingConnection;

    /**
     * The single command in progress. Replies, write echoes and timeouts are all checked against
     * it.
     */
    private Cmd mNext;
    /**
     * True from a bonding-required event until bonding ends. New commands stay queued, and a
     * command that fails meanwhile is left in END without notification until resumeCmdExec resends
     * it.
     */
    private boolean cmdPaused;


    /**
     * NONE and HANDSHAKING are unsettled; the other three settle the handshake and unblock
     * dispatchPkt.
     */
    private enum HandshakeState {
        NONE, HANDSHAKING, UNSUPPORTED, SUCCESS, FAILURE
    }

    /**
     * The transitions are reported to the Listener methods of the same names.
     */
    private enum ConnState {
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }

    /**
     * Returns 190 until COMPAT_INFO supplies a value.
     */
    @IntRange(from = DEFAULT_APP_MTU, to = MAX_TRANSFER_SIZE)
    public int getAppMtu() {
        return appMtuValue == null ? DEFAULT_APP_MTU : appMtuValue;
    }

    /**
     * Rounds the mtu down to a whole number of cipher blocks so each chunk can be written on its
     * own. Example: mtu 244 with block 16 gives 240, and mtu 20 gives 16.
     */
    @IntRange(from = 16, to = MAX_MTU)
    public int getChunkSize() {
        int mtu = getMtu();
        BaseCipher cipher = Conn.this.cipher;
        if (cipher != null) {
            mtu -= mtu % (cipher.getBlockSize() <= 0 ? 1 : cipher.getBlockSize());
        }
        return mtu;
    }


    @NonNull
    public BluetoothDevice getBluetoothDevice() {
        return bleDevice.getDevice();
    }

    @NonNull
    public BluetoothLeDevice getBleDevice() {
        return bleDevice;
    }

    /**
     * True only for SUCCESS or FAILURE; an unsupported or unstarted handshake returns false.
     */
    public boolean isFinished() {
        return handshakeState == HandshakeState.SUCCESS || handshakeState == HandshakeState.FAILURE;
    }

    /**
     * True once COMPAT_INFO set an app MTU in this session.
     */
    public boolean hasAppMtu() {
        return appMtuValue != null;
    }

    /**
     * Status reported with DISCONNECTED after a failed handshake, both by disconnectInternal and
     * by handleDisconnected.
     */
    private static final int CONN_STATUS_HANDSHAKE_FAILED = -6;

    /**
     * Returns null when the bytes do not decode. Otherwise the packet becomes a persistent command
     * enqueued on the callback thread.
     */
    @Override
    public com.obvelio.fundo.Cmd postCmd(byte[] data) {
        FunDoPkt pkt;
        try {
            // The second argument is true here, while onRawData decodes with the one-argument
            // form.
            pkt = FunDoPkt.FunDoPktCodec.decode(data, true);
        } catch (Throwable ignored) {
            return null;
        }
        return postCmd(pkt);
    }

    /**
     * Returns null for null input or a packet that is not a FunDoPkt, because the failed cast is
     * caught.
     */
    @Override
    public com.obvelio.fundo.Cmd postCmd(Pkt pkt) {
        FunDoPkt cmdPkt;
        try {
            // A ClassCastException lands in the catch below.
            cmdPkt = (FunDoPkt) pkt;
        } catch (Throwable ignored) {
            return null;
        }
        if (cmdPkt == null) {
            return null;
        }
        Cmd cmd = Cmd.builder(cmdPkt).setPersistent(true).build();
        postCmdToQueue(cmd);
        return cmd;
    }

    /**
     * Routing: an open handshake gets all data; without a cipher the data is processed as plain;
     * otherwise it is decrypted first, data that fails to decrypt is logged and dropped, and a
     * null result is ignored.
     */
    private void onDataReceived(@NonNull BluetoothDevice device, byte[] data) {
        // This branch takes priority over the cipher, so a provisional handshake cipher is never
        // used here.
        if (handshake != null) {
            handleHandshakeData(device, data);
        }
        else if (cipher == null) {
            processRawData(device, data, false);
        } else {
            try {
                byte[] bytes = cipher.decrypt(data);
                if (bytes != null) {
                    processRawData(device, bytes, true);
                }
            } catch (Throwable e) {
                Log.w(TAG, device + " Cipher.decrypt: drop " + HexUtils.toHexString(data), e);
            }
        }
    }

    /**
     * Every packet, reply or not, passes through handleCompatInfo first, so MTU values are learned
     * even from replies.
     */
    private void onFunDoPkt(@NonNull BluetoothDevice device, FunDoPkt pkt) {
        // Packets matching the current command count as its replies; everything else goes to
        // dispatchPkt.
        handleCompatInfo(pkt);
        Cmd current = this.mNext;
        if (current != null && current.matchesPkt(pkt)) {
            onCmdReply(this.mNext, pkt);
            // Finishes only once every chunk and packet has gone out and the command reports
            // isDone. Otherwise a non-persistent command ends through its 150 ms quiet timeout.
            if (chunkQueue.isEmpty() && pktQueue.isEmpty() && this.mNext.isDone()) {
                finishCmd(this.mNext);
            }
        } else {
            dispatchPkt(pkt);
        }
    }

    /**
     * True means the flash pusher consumed the packet, so dispatchPkt does not pass it to the
     * listener.
     */
    private boolean deliverToPushController(FunDoPkt pkt) {
        if (pushFlashController == null) {
            return false;
        }
        return pushFlashController.handleResponse(pkt);
    }

    /**
     * Handles module 1 packets: command 21 sets the MTU values and command 19 reports a value to
     * the listener.
     */
    private void handleCompatInfo(FunDoPkt pkt) {
        if (pkt.getModule() == 0x01) {
            int command = pkt.getCommand();
            if (command == 21) {
                byte[] payload = pkt.getPayload();
                // linkLayerMtu is the value from t(); the app-layer value is capped three below
                // it.
                final int linkLayerMtu = t();
                int appLayerMtuValue = 0;
                Integer lenOfPkt = null;
                Integer appLayerMtu;

                if (payload.length >= 3) {
                    appLayerMtu = ByteOps.ByteReader.readUInt16(payload, 1);
                    appLayerMtuValue = appLayerMtu;
                    // Example: t() returns 247 and payload bytes 1–2 give 247, so the value is cut
                    // to 244 and mtu rises from 20 to 244. mtu is never lowered here.
                    if (appLayerMtuValue >= linkLayerMtu) {
                        appLayerMtuValue = linkLayerMtu - 3;
                    }
                    if (mtu < appLayerMtuValue) {
                        mtu = appLayerMtuValue;
                    }
                } else {
                    appLayerMtu = null;
                }

                // With at least 9 payload bytes, the UInt16 at offset 7 becomes appMtuValue with a
                // floor of 190, so 150 gives 190. Shorter payloads use the larger of the app-layer
                // value and 190.
                if (payload.length >= 9) {
                    lenOfPkt = ByteOps.ByteReader.readUInt16(payload, 7);
                    appMtuValue = lenOfPkt >= DEFAULT_APP_MTU ? lenOfPkt : DEFAULT_APP_MTU;
                } else {
                    appMtuValue = Math.max(appLayerMtuValue, DEFAULT_APP_MTU);
                }

                Log.i(TAG, "COMPAT_INFO: linkLayerMtu=" + linkLayerMtu
                        + " appLayerMtu=" + appLayerMtu + " lenOfPkt=" + lenOfPkt
                        + " --> mtu=" + mtu + " lenOfPkt=" + appMtuValue);
            } else if (command == 19) {
                // Command 19 with at least 7 payload bytes passes the 24-bit value at offset 4 to
                // Listener.onLinkMtuChanged.
                byte[] payload = pkt.getPayload();
                if (payload.length >= 7) {
                    notifyListenerState(ByteOps.ByteReader.readUInt24(payload, 4));
                }
            }
        }
    }

    /**
     * Encrypts the whole packet once, splits it into chunks no larger than getChunkSize and writes
     * only the first chunk.
     */
    private void encryptAndSend(Pkt pkt) throws Throwable {
        byte[] bytes = pkt.toBytes();
        byte[] encrypted;
        // Encrypts only after the handshake has settled, so the handshake request itself goes out
        // unencrypted. An encryption error sends the packet in plain form.
        if (this.cipher != null && isEncryptionActive()) {
            try {
                encrypted = this.cipher.encrypt(bytes);
            } catch (Exception e) {
                Log.v(TAG, getBluetoothDevice() + " send: Cipher.encrypt: " + ParseUtils.describeThrowable(e), e);
                encrypted = null;
            }
        } else {
            encrypted = null;
        }
        int chunkSize = getChunkSize();
        int fullSize;
        if (encrypted == null) {
            fullSize = bytes.length;
        } else {
            fullSize = encrypted.length;
        }
        // Example with chunk size 20, 40 plain bytes and 48 encrypted bytes: slices start at 0, 20
        // and 40, giving cipher slices of 20, 20 and 8 bytes and plain slices of 20, 20 and 0
        // bytes. The plain slices are only logged.
        if (fullSize > chunkSize) {
            for (int start = 0; start < fullSize; start += chunkSize) {
                byte[] plainSlice;
                if (start >= bytes.length) {
                    plainSlice = new byte[0];
                } else {
                    int len = Math.min(chunkSize, bytes.length - start);
                    plainSlice = new byte[len];
                    System.arraycopy(bytes, start, plainSlice, 0, len);
                }
                byte[] finalBytes;
                if (encrypted == null) {
                    finalBytes = plainSlice;
                } else {
                    int len = Math.min(chunkSize, encrypted.length - start);
                    finalBytes = new byte[len];
                    System.arraycopy(encrypted, start, finalBytes, 0, len);
                }
                chunkQueue.offer(new PendingChunk(plainSlice, finalBytes));
            }
        } else {
            chunkQueue.offer(new PendingChunk(bytes, encrypted == null ? bytes : encrypted));
        }
        // The remaining chunks are sent by onRawData one at a time, as each write is echoed back.
        PendingChunk poll = chunkQueue.poll();
        inFlightChunk = poll;
        if (poll != null) {
            sendChunk(poll);
        }
    }

    /**
     * Throws "disconnected" when the write characteristic is gone, which ends retries in failCmd.
     */
    private void sendChunk(PendingChunk chunk) throws IOException {
        BluetoothGattCharacteristic writeChara;

        synchronized (this) {
            writeChara = writeCharacteristic;
        }
        // The characteristic is copied under the lock, and the write posted below uses that copy
        // even if disconnect clears the field before the write runs.
        if (writeChara == null) {
            Log.w(TAG, getBluetoothDevice() + " send: LE already disconnected");
            throw new IOException("disconnected");
        }
        // The "x: " mark is decided by reference, because unencrypted chunks reuse one array for
        // both fields.
        Log.v(TAG, getBluetoothDevice() + " send: " + (chunk.cipherData == chunk.plainData ? "" : "x: ") + HexUtils.toHexString(chunk.plainData));
        // Runs on the main handler. Success restarts the timeout, the echo drives onRawData, and
        // failure or an invalid request fails the command.
        postBleTask(new Runnable() {
            @Override
            public void run() {
                Conn.this.e(writeChara, chunk.cipherData)
                        .a(writeDoneCallback)
                        .b(notifyCallback)
                        .a(writeFailCallback)
                        .a(invalidRequestCallback)
                        .d();
            }
        });
    }

    /**
     * Handles packets that are not replies to the current command.
     */
    private void dispatchPkt(Pkt pkt) {
        FunDoPkt v2 = pkt instanceof FunDoPkt ? (FunDoPkt) pkt : null;
        // A module 0xFD command 1 packet is answered at once with setup command 2 carrying one
        // zero byte, at the highest priority and non-persistent. It is never passed on, and this
        // happens even before the handshake settles.
        if (v2 != null && v2.getModule() == 0xFD && v2.getCommand() == 1) {
            enqueueCmd(Cmd.builder(FunDoSetupPkt.newBuilder()
                    .setCommand(2)
                    .setPayload(new byte[1])).setPriority2(Integer.MAX_VALUE).setPersistent(false)
                    .build());
            return;
        }
        // Unsolicited packets are dropped while the handshake is unsettled.
        if (!isEncryptionActive()) {
            if (v2 != null) {
                Log.v(TAG, String.format(getBluetoothDevice() + " data: 0x%02X 0x%02X 0x%04X, handshaking, dispatch: false",
                        v2.getModule(), v2.getCommand(), v2.getTag()));
            } else {
                Log.v(TAG, getBluetoothDevice() + " data: xxx x, handshaking, dispatch: false");
            }
            return;
        }
        boolean dispatch = true;
        if (v2 != null) {
            // A packet claimed by the flash pusher does not reach the listener.
            dispatch = !deliverToPushController(v2);
            Log.v(TAG, String.format(getBluetoothDevice() + " data: 0x%02X 0x%02X 0x%04X, dispatch: " + dispatch,
                    v2.getModule(), v2.getCommand(), v2.getTag()));
        } else {
            Log.v(TAG, getBluetoothDevice() + " data: xxx x, dispatch: true");
        }
        if (dispatch) {
            final Listener l = listener;
            // Posted to the main looper after any BLE requests already queued there.
            postMainLooper(new Runnable() {
                @Override
                public void run() {
                    if (l != null) {
                        l.onPacketReceived(Conn.this, pkt);
                    }
                }
            });
        }
    }

    /**
     * Runs data through the reassembler and routes what it completes.
     */
    private void processRawData(@NonNull BluetoothDevice device, byte[] data, boolean isDecrypted) {
        Log.v(TAG, device + " recv: " + (isDecrypted ? "x: " : "") + HexUtils.toHexString(data));

        FunDoPkt.FunDoReassembler.ReassembleResult result;
        // The data is fed once; after that the loop calls feed(null) to drain every packet the
        // reassembler can complete from its buffer.
        while ((result = reassembler.feed(data)) != null) {
            if (result.raw != null) {
                notifyDataReceived(result.raw);
            } else if (result.packet != null || result.fallback != null) {
                onFunDoPkt(device, result.packet == null ? result.fallback : result.packet);
            }
            data = null;
        }

        // Whatever partial packet remains is offered to the current command.
        onPendingPkt(device, reassembler.peekPending());
    }

    /**
     * When the partial packet matches the current command, it becomes the command's base packet
     * and the timeout restarts, so a long reply still arriving does not time out.
     */
    private void onPendingPkt(@NonNull BluetoothDevice device, FunDoPkt pkt) {
        Cmd current = mNext;
        if (current != null && pkt != null && current.matchesPkt(pkt)) {
            mNext.setBasePkt(pkt);
            restartCmdTimeout(mNext);
        }
    }

    /**
     * 上层添加的数据
     * @param cmd 需要添加的命令
     */
    public void postCmdToQueue(final Cmd cmd) {
        // Always posts, even from the callback thread, so the enqueue runs after work already
        // waiting in that handler.
        postCallback(new Runnable() {
            @Override
            public void run() {
                enqueueCmd(cmd);
            }
        });
    }

    /**
     * True for UNSUPPORTED, SUCCESS and FAILURE. It means the handshake has settled, whether or
     * not a cipher exists.
     */
    private boolean isEncryptionActive() {
        return handshakeState != HandshakeState.NONE && handshakeState != HandshakeState.HANDSHAKING;
    }

    private boolean isHandshakeFailed() {
        return handshakeState == HandshakeState.FAILURE;
    }

    /**
     * Leaves the characteristics and state alone; those belong to discovery and disconnect.
     */
    private void resetConnectionState(@NonNull BluetoothDevice device) {
        mtu = DEFAULT_MTU;
        appMtuValue = null;
        handshake = null;
        cipher = null;
        handshakeState = HandshakeState.NONE;

        reassembler.reset();

        synchronized (Conn.this) {
            bypassService = null;
        }
    }

    /**
     * Cancelling the timeout stops the current command from failing while the system bonding flow
     * runs.
     */
    private void pauseCmdExec() {
        if (cmdPaused) {
            return;
        }
        Log.i(TAG, getBluetoothDevice() + " pause cmd exec");
        cmdPaused = true;
        Cmd cmd = mNext;
        if (cmd != null) {
            cancelCmdTimeout(cmd);
        }
    }

    /**
     * Returns early when not paused.
     */
    private void resumeCmdExec() {
        if (!cmdPaused) {
            return;
        }
        Log.i(TAG, getBluetoothDevice() + " resume cmd exec");
        cmdPaused = false;
        Cmd cmd = mNext;
        if (cmd != null) {
            // A current command already in END failed while paused, so it is resent from the
            // start. One still running only gets a fresh timeout, and with no current command the
            // queue is tried.
            if (cmd.state == com.obvelio.fundo.Cmd.State.END) {
                sendCurrentCmd();
            }
            else {
                restartCmdTimeout(cmd);
            }
        }
        else {
            sendNextIfIdle();
        }
    }

    /**
     * 往连接的模块端发送指令
     * @param pkt 发送到模块的指令
     */
    private void dispatchCmd(Cmd pkt) throws Throwable {
        // Throws "invalid send data" for an empty packet, which ends the command and moves the
        // queue on. It throws "not connected yet" or "disconnected" when the GATT path is missing,
        // and failCmd treats both as final.
        Pkt cmdPkt = pkt.getBasePkt();
        byte[] cmdData = cmdPkt.toBytes();

        if (cmdData.length == 0) {
            throw new Exception("invalid send data");
        }

        synchronized (this) {
            if (gattService == null) {
                Log.w(TAG, getBluetoothDevice() + " send: LE not connected yet");
                throw new IOException("not connected yet");
            }
            if (writeCharacteristic == null) {
                Log.w(TAG, getBluetoothDevice() + " send: LE already disconnected");
                throw new IOException("disconnected");
            }
        }

        // Only ack-required FunDoPkt commands larger than the app MTU are split; any other packet
        // is queued whole.
        int mtu = getAppMtu();
        if (cmdData.length > mtu && cmdPkt instanceof FunDoPkt && pkt.isAckRequired()) {
            Log.v(TAG, getBluetoothDevice() + " exec: " + HexUtils.toHexString(cmdData));
            FunDoPkt v2Pkt = (FunDoPkt) pkt.getBasePkt();
            byte[] payload = v2Pkt.getPayload();
            // Keeps 13 bytes of the app MTU for each chunk's header. Example: app MTU 190 and a
            // 400-byte payload give 177 bytes per chunk and (400 + 176) / 177 = 3 chunks of 177,
            // 177 and 46 bytes, with the last flag only on the third.
            mtu -= 13;
            int chunks = (payload.length + mtu - 1) / mtu;

            for (int i = 0; i < chunks; i++) {
                int chunkSize = Math.min(mtu, payload.length - i * mtu);
                byte[] chunkData = new byte[chunkSize];
                System.arraycopy(payload, i * mtu, chunkData, 0, chunkSize);

                Pkt chunkPkt = FunDoPkt.newBuilder()
                        .setModule(v2Pkt.getModule())
                        .setCommand(v2Pkt.getCommand())
                        .setTag(v2Pkt.getTag())
                        .setFlags(v2Pkt.getFlags())
                        .setMore(i != chunks - 1)
                        .setLast(i == chunks - 1)
                        .setSeq(v2Pkt.getSeq())
                        .setSessionId(v2Pkt.getSessionId())
                        .setPayload(chunkData)
                        .build();

                pktQueue.offer(chunkPkt);
            }
        }
        else {
            pktQueue.offer(cmdPkt);
        }
        // Only the first packet is sent here; onRawData sends the next packet after the previous
        // one's chunks are echoed.
        Pkt head = pktQueue.poll();
        if (head != null) {
            encryptAndSend(head);
        }
    }

    /**
     * 命令超时：把已收到的分包交给命令或挂起的数据包，再以超时结束命令。
     * @param cmd 超时的命令
     */
    private void handleReassembled(@NonNull Cmd cmd) {
        // Runs when a command's timeout fires. When the reassembler holds no partial packet, or
        // one that is not this command's current packet, this is an ordinary timeout.
        FunDoPkt pendingPkt = reassembler.peekPending();
        if (pendingPkt == null || cmd.getCurrentPkt() != pendingPkt) {
            failCmd(cmd, new TimeoutException("timeout"));
            return;
        }

        // Otherwise the buffered pieces are taken with nextRaw and collected in chunks. At the
        // first stop point the chunks are attached to the command's current packet and the command
        // fails with a timeout. cmd and deferredPkt are then set to null so this happens only
        // once.
        List<byte[]> chunks = new ArrayList<>();
        FunDoPkt deferredPkt = pendingPkt;  // 保存待处理的数据包

        while (true) {
            byte[] rawData = reassembler.nextRaw();
            if (rawData == null) {
                break;
            }

            if (deferredPkt != null) {
                chunks.add(rawData);
            }

            // 当剩余数据包为零时退出循环
            if (reassembler.remaining() == 0) {
                break;
            }

            // feed(null) parses the buffer again. A null result, a raw block or a whole packet
            // each first hand the collected chunks to the command or the deferred packet; the raw
            // block then goes to notifyDataReceived and a packet to onFunDoPkt.
            while (true) {
                FunDoPkt.FunDoReassembler.ReassembleResult result = reassembler.feed(null);
                if (result == null) {
                    FunDoPkt nextPending = reassembler.peekPending();
                    if (cmd != null) {
                        ((FunDoPkt) cmd.getCurrentPkt()).setPayloadChunks(chunks);
                        failCmd(cmd, new TimeoutException("timeout"));
                        chunks = new ArrayList<>();
                        cmd = null;
                        deferredPkt = null;
                    }
                    if (deferredPkt != null) {
                        deferredPkt.setPayloadChunks(chunks);
                        onFunDoPkt(getBluetoothDevice(), deferredPkt);
                        chunks = new ArrayList<>();
                        deferredPkt = null;
                    }

                    // With no new partial packet, the last raw piece goes to the listener as data.
                    // Otherwise that partial packet becomes the next one to collect chunks for.
                    if (nextPending == null) {
                        notifyDataReceived(rawData);
                        break;
                    }
                    deferredPkt = nextPending;
                    break;
                }
                if (result.raw != null) {
                    if (cmd != null) {
                        ((FunDoPkt) cmd.getCurrentPkt()).setPayloadChunks(chunks);
                        failCmd(cmd, new TimeoutException("timeout"));
                        chunks = new ArrayList<>();
                        cmd = null;
                        deferredPkt = null;
                    }

                    if (deferredPkt != null) {
                        deferredPkt.setPayloadChunks(chunks);
                        onFunDoPkt(getBluetoothDevice(), deferredPkt);
                        chunks = new ArrayList<>();
                        deferredPkt = null;
                    }
                    notifyDataReceived(result.raw);
                    continue;
                }
                FunDoPkt resultPkt = result.packet != null ? result.packet : result.fallback;
                // packet 与 fallback 都为空时继续循环
                if (resultPkt != null) {
                    if (cmd != null) {
                        ((FunDoPkt) cmd.getCurrentPkt()).setPayloadChunks(chunks);
                        failCmd(cmd, new TimeoutException("timeout"));
                        chunks = new ArrayList<>();
                        cmd = null;
                        deferredPkt = null;
                    }

                    if (deferredPkt != null) {
                        deferredPkt.setPayloadChunks(chunks);
                        onFunDoPkt(getBluetoothDevice(), deferredPkt);
                        chunks = new ArrayList<>();
                        deferredPkt = null;
                    }
                    onFunDoPkt(getBluetoothDevice(), resultPkt);
                }
            }
        }

        // If the loop ends before any stop point, the command still gets its chunks and the
        // timeout, and a packet still deferred is dispatched with its chunks.
        if (cmd != null) {
            ((FunDoPkt) cmd.getCurrentPkt()).setPayloadChunks(chunks);
            failCmd(cmd, new TimeoutException("timeout"));
            chunks = new ArrayList<>();
            deferredPkt = null;
        }

        if (deferredPkt != null) {
            deferredPkt.setPayloadChunks(chunks);
            onFunDoPkt(getBluetoothDevice(), deferredPkt);
        }
    }

    /**
     * Replies after END are ignored. Each reply restarts the timeout, so a command waits out its
     * quiet period from the last reply.
     */
    private void onCmdReply(final Cmd cmd, final Pkt pkt) {
        if (cmd.state == com.obvelio.fundo.Cmd.State.END) {
            return;
        }
        restartCmdTimeout(cmd);
        cmd.addPkt(pkt);

        // Each reply is posted as its own task, so command listeners see replies in arrival order.
        if (cmd.callbackOnMainThread()) {
            postMainLooper(new Runnable() {
                @Override
                public void run() {
                    cmd.notifyReceive(Conn.this, pkt);
                }
            });
        }
        else {
            postCallback(new Runnable() {
                @Override
                public void run() {
                    cmd.notifyReceive(Conn.this, pkt);
                }
            });
        }
    }

    /**
     * A PriorityQueue does not reorder an element whose key changed, so the command is removed and
     * offered again. A command that is no longer queued is left alone.
     */
    void requeueCmd(final Cmd cmd) {
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                if (cmdQueue.remove(cmd)) {
                    cmdQueue.offer(cmd);
                }
            }
        });
    }

    /**
     * Idempotent through the END check. It cancels the timeout and moves the queue on before the
     * done callback runs.
     */
    private void finishCmd(final Cmd cmd) {
        if (cmd.state == com.obvelio.fundo.Cmd.State.END) {
            return;
        }
        cmd.state = com.obvelio.fundo.Cmd.State.END;
        cancelCmdTimeout(cmd);

        Pkt cmdPkt = cmd.getBasePkt();
        if (cmdPkt instanceof FunDoPkt) {
            FunDoPkt fd = (FunDoPkt) cmdPkt;
            Log.v(TAG, String.format(getBluetoothDevice() + " done: 0x%02X 0x%02X 0x%04X: " + cmd.getPackets().size(), fd.getModule(), fd.getCommand(), fd.getTag()));
        }
        else {
            Log.v(TAG, getBluetoothDevice() + " done: "+": " + cmd.getPackets().size());
        }
        // The next command starts before the done callback runs, because that callback is posted
        // and runs later.
        if (cmd == mNext) {
            pollNextCmd();
        }
        if (cmd.callbackOnMainThread()) {
            postMainLooper(new Runnable() {
                @Override
                public void run() {
                    cmd.notifyDone(Conn.this);
                }
            });
        }
        else {
            postCallback(new Runnable() {
                @Override
                public void run() {
                    cmd.notifyDone(Conn.this);
                }
            });
        }
    }

    /**
     * Uses the same status as both the reason and the status.
     */
    private void notifyStateChanged(ConnState newState, int status) {
        notifyStateChangedWithStatus(newState, status, status);
    }

    /**
     * The disconnect cleanup is posted as a BLE task; the listener call is posted to the main
     * looper after it.
     */
    private void notifyStateChangedWithStatus(ConnState newState, int reason, int status) {
        if (newState == ConnState.DISCONNECTED) {
            // With no listener, the connection also calls e(), the same call releaseConnection
            // makes.
            final boolean closeGatt = listener == null;
            postBleTask(new Runnable() {
                @Override
                public void run() {
                    unregisterBondReceiver();
                    if (closeGatt) {
                        Conn.this.e();
                    }
                }
            });
        }
        if (listener != null) {
            postMainLooper(new Runnable() {
                @Override
                public void run() {
                    switch (newState) {
                        case CONNECTING:
                            listener.onConnecting(Conn.this, status);
                            break;
                        case CONNECTED:
                            listener.onConnected(Conn.this, status);
                            break;
                        case DISCONNECTING:
                            listener.onDisconnecting(Conn.this, status);
                            break;
                        case DISCONNECTED:
                            listener.onDisconnected(Conn.this, reason, status);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Delivers reassembled data that is not a packet to Listener.onDataReceived on the main
     * looper.
     */
    private void notifyDataReceived(byte[] data) {
        Log.v(TAG, getBluetoothDevice() + " data: xxx");
        final Listener l = listener;
        postMainLooper(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onDataReceived(Conn.this, data);
                }
            }
        });
    }

    /**
     * Lets the flash pusher see each command as it starts.
     */
    private void notifyCmdListener(@NonNull Cmd cmd) {
        if (pushFlashController == null) {
            return;
        }
        pushFlashController.onCmdSent(cmd);
    }

    /**
     * Removes the command's ReceiveTask from the callback handler.
     */
    private void cancelCmdTimeout(Cmd cmd) {
        if (cmd == null) {
            return;
        }
        cancelCallback(cmd.getFinishAction());
    }

    /**
     * Arms a new timeout only for the current command; for any other command it only cancels.
     */
    private void restartCmdTimeout(Cmd cmd) {
        if (cmd == null) {
            return;
        }
        cancelCmdTimeout(cmd);
        Cmd current = mNext;
        if (cmd == current) {
            // While the command's state is INIT the initial timeout applies. After that,
            // persistent commands use their own timeout and the rest get 150 ms of quiet, after
            // which failCmd finishes them.
            long timeout = cmd.state == com.obvelio.fundo.Cmd.State.INIT ? cmd.initialTimeout
                    : current.isPersistent() ? cmd.timeout : 150L;
            postCallbackAfter(cmd.getFinishAction(), timeout);
        }
    }

    /**
     * Skipped for commands already ended, for example ones cancelled before they started.
     */
    private void notifyCmdStart(final Cmd cmd) {
        if (cmd.state == com.obvelio.fundo.Cmd.State.END) {
            return;
        }
        if (cmd.callbackOnMainThread()) {
            postMainLooper(new Runnable() {
                @Override
                public void run() {
                    cmd.notifyPreSend(Conn.this);
                }
            });
        }
        else {
            postCallback(new Runnable() {
                @Override
                public void run() {
                    cmd.notifyPreSend(Conn.this);
                }
            });
        }
    }

    /**
     * SENT is what handleDisconnected checks to count a non-persistent command as done rather than
     * failed.
     */
    private void notifyCmdSent(final Cmd cmd) {
        if (cmd.state == com.obvelio.fundo.Cmd.State.END) {
            return;
        }
        cmd.state = com.obvelio.fundo.Cmd.State.SENT;
        restartCmdTimeout(cmd);

        if (cmd.callbackOnMainThread()) {
            postMainLooper(new Runnable() {
                @Override
                public void run() {
                    cmd.notifySent(Conn.this);
                }
            });
        }
        else {
            postCallback(new Runnable() {
                @Override
                public void run() {
                    cmd.notifySent(Conn.this);
                }
            });
        }
    }

    /**
     * Runs directly on the callback thread, unlike the other listener calls.
     */
    private void notifyListenerState(final int variant) {
        final Conn.Listener l = listener;
        if (l != null) {
            l.onLinkMtuChanged(this, variant);
        }
    }

    /**
     * Posted to the main looper after any BLE tasks already waiting.
     */
    private void notifyListenerStatus(final int status) {
        if (listener != null) {
            postMainLooper(new Runnable() {
                @Override
                public void run() {
                    listener.onPairingStatus(Conn.this, status);
                }
            });
        }
    }

    /**
     * Always posts, never runs inline, so the task waits behind work already queued.
     */
    private void postCallback(Runnable task) {
        if (task != null) {
            callbackHandler.post(task);
        }
    }

    /**
     * Uses the same handler as postMainLooper, so BLE requests and listener callbacks run in
     * posting order.
     */
    private void postBleTask(Runnable task) {
        postMainTask(task);
    }

    private void postMainTask(Runnable task) {
        if (task != null) {
            mainHandler.post(task);
        }
    }

    /**
     * Listener and main-thread command callbacks are posted here.
     */
    private void postMainLooper(Runnable task) {
        if (task != null) {
            mainHandler.post(task);
        }
    }

    /**
     * Runs inline when already on the callback looper, so the effect is visible before the caller
     * returns. From any other thread it posts.
     */
    private void runOnCallbackThread(Runnable task) {
        if (task != null) {
            if (Looper.myLooper() != callbackHandler.getLooper()) {
                callbackHandler.post(task);
            } else {
                task.run();
            }
        }
    }

    private void cancelCallback(Runnable task) {
        if (task != null) {
            callbackHandler.removeCallbacks(task);
        }
    }

    private void cancelMainCallback(Runnable task) {
        if (task != null) {
            mainHandler.removeCallbacks(task);
        }
    }

    /**
     * Used for the command timeouts and the retry delays; cancelCallback removes these tasks by
     * identity.
     */
    private void postCallbackAfter(Runnable task, long inMillis) {
        if (task != null) {
            callbackHandler.postDelayed(task, inMillis);
        }
    }

    /**
     * A zero delay on the callback thread runs the task inline. closeDelayed(0) and
     * disconnectDelayed(0) therefore act at once.
     */
    private void postCallbackDelayed(Runnable task, long inMillis) {
        if (task != null) {
            if (inMillis > 0 || Looper.myLooper() != callbackHandler.getLooper()) {
                callbackHandler.postDelayed(task, inMillis);
            } else {
                task.run();
            }
        }
    }

    private void postMainDelayed(Runnable task, long inMillis) {
        if (task != null) {
            mainHandler.postDelayed(task, inMillis);
        }
    }

    private void postMainDelayedOrRun(Runnable task, long inMillis) {
        if (task != null) {
            if (inMillis > 0 || Looper.myLooper() != mainHandler.getLooper()) {
                mainHandler.postDelayed(task, inMillis);
            } else {
                task.run();
            }
        }
    }

    /**
     * Feeds incoming data to the open Handshake and acts on the result it returns.
     */
    private void handleHandshakeData(@NonNull BluetoothDevice device, byte[] data) {
        Log.v(TAG, device + " recv: ? " + HexUtils.toHexString(data));
        // Must run before any verdict handling, because markUnsupported, onHandshakeSuccess and
        // markHandshakeFailed clear the handshake field.
        Object ret = handshake.decryptHandshakeData(data);
        if (ret instanceof FunDoPkt) {
            FunDoPkt reply = (FunDoPkt) ret;
            HandshakeState state = handshake.checkHandshakeResponse(reply);
            if (state == HandshakeState.UNSUPPORTED) {
                markUnsupported();
                Log.i(TAG, getBluetoothDevice() + " FF00 end");
            }
            else if (state == HandshakeState.SUCCESS) {
                onHandshakeSuccess(handshake.cipher);
                Log.i(TAG, getBluetoothDevice() + " FF00 end");
            }
            else if (state == HandshakeState.FAILURE) {
                Log.i(TAG, getBluetoothDevice() + " FF00 end");
                markHandshakeFailed();
            }
            // The reply also goes to onFunDoPkt, so the handshake command completes through the
            // normal reply path and its listener runs.
            onFunDoPkt(device, reply);
        }
        else {
            // Data that is not the reply is processed as plain data.
            if (ret instanceof byte[]) {
                processRawData(device, data, false);
            }
            else if (ret instanceof Boolean) {
                // TRUE means more reply data is expected, so nothing is done. FALSE means a
                // continuation chunk failed to decrypt, and the handshake fails.
                if (!(Boolean) ret) {
                    Log.i(TAG, getBluetoothDevice() + " FF00 end");
                    markHandshakeFailed();
                }
            }
        }
    }

    /**
     * Runs for every disconnect event and for connect failures that are not retried.
     */
    private void handleDisconnected(@NonNull BluetoothDevice device, int reason, int status) {
        Log.i(TAG, device+" disconnected");
        disconnectTask = null;

        synchronized (this) {
            writeCharacteristic = null;
            rxCharacteristic = null;
            hwPlatform = -1;
            bypassService = null;
        }

        state = ConnState.DISCONNECTED;

        // A clean disconnect after a failed handshake is reported with -6.
        if (reason == 0 && status == 0 && handshakeState == HandshakeState.FAILURE) {
            status = CONN_STATUS_HANDSHAKE_FAILED;
        }

        List<Cmd> notifySend = new ArrayList<>();

        Cmd cmd = mNext;
        if (cmd != null) {
            mNext = null;

            // A non-persistent command that was already sent counts as done, not failed. finishCmd
            // does not poll the queue here because mNext is already null.
            if (!cmd.isPersistent() && cmd.state == com.obvelio.fundo.Cmd.State.SENT) {
                finishCmd(cmd);
            }
            else {
                cancelCmdTimeout(cmd);
                notifySend.add(cmd);
            }
        }
        pktQueue.clear();
        chunkQueue.clear();

        // Every queued command fails with "disconnected" together with an unfinished current
        // command, on each command's own callback thread.
        notifySend.addAll(cmdQueue);
        cmdQueue.clear();

        for (final Cmd notifyCmd : notifySend) {
            if (notifyCmd.callbackOnMainThread()) {
                postMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        notifyCmd.notifyFailure(Conn.this, new IOException("disconnected"));
                    }
                });
            }
            else {
                postCallback(new Runnable() {
                    @Override
                    public void run() {
                        notifyCmd.notifyFailure(Conn.this, new IOException("disconnected"));
                    }
                });
            }
        }

        // The listener hears of the disconnect after the commands' failure callbacks have been
        // posted.
        notifyStateChangedWithStatus(ConnState.DISCONNECTED, reason, status);
        notifyDisconnectListener();
    }

    /**
     * Schedules one delayed close. While one is pending, later calls do nothing until closeGatt
     * clears it.
     */
    public void closeDelayed(long delayMillis) {
        Log.i(TAG, "close " + bleDevice.getDevice() + " delay " + delayMillis);
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                if (delayedCloseTask == null) {
                    postCallbackDelayed(delayedCloseTask = new CloseTask(), delayMillis);
                }
            }
        });
    }

    /**
     * Takes the pending connect request on the callback thread. On the main handler it calls v()
     * on that request and then e().
     */
    private void releaseConnection() {
        Log.d(TAG, "internalClose " + bleDevice.getDevice());
        final com.obvelio.android.ble.h oldPendingConnection = pendingConnection;
        pendingConnection = null;
        postBleTask(new Runnable() {
            @Override
            public void run() {
                if (oldPendingConnection != null) {
                    Log.v(TAG, bleDevice.getDevice() + " internalClose: cancelPendingConnection");
                    oldPendingConnection.v();
                }
                Conn.this.e();
            }
        });
    }

    /**
     * Schedules one delayed disconnect through disconnectNow. startConnect cancels it by clearing
     * disconnectTask.
     */
    public void disconnectDelayed(long delayMillis) {
        Log.i(TAG, "disconnect " + bleDevice.getDevice() + " delay " + delayMillis);
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                if (disconnectTask == null) {
                    postCallbackDelayed(disconnectTask = new DisconnectTask(), delayMillis);
                }
            }
        });
    }

    /**
     * Passes the mode straight to connectLeDevice.
     */
    private void connectLeDeviceWrapper(boolean useLegacy) {
        connectLeDevice(useLegacy);
    }

    /**
     * Values below 20 become 20. The new value is applied on the callback thread, so it takes
     * effect for chunks built afterwards.
     */
    public void updateMtu(@IntRange(from = 20, to = MAX_MTU) int mtu) {
        final int newMtu = mtu < DEFAULT_MTU ? DEFAULT_MTU : mtu;
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                Conn.this.mtu = newMtu;
            }
        });
    }

    /**
     * Only instances of this package's Cmd are accepted; any other command is ignored without
     * feedback.
     */
    @Override
    public void postCmd(com.obvelio.fundo.Cmd cmd) {
        if (cmd instanceof Cmd) {
            postCmdToQueue((Cmd) cmd);
        }
    }

    /**
     * Runs on the callback thread and may cancel the running command.
     */
    public void cancelCmd(final Cmd cmd) {
        runOnCallbackThread(new Runnable() {
            @Override
            public void run() {
                cancelCmd(cmd, true);
            }
        });
    }

    /**
     * With removeAll false a running command is never touched, and only a queued copy is removed.
     */
    void cancelCmd(Cmd cmd, boolean removeAll) {
        if (removeAll && mNext == cmd) {
            if (mNext.state == com.obvelio.fundo.Cmd.State.END) {
                Log.v(TAG, getBluetoothDevice() + " cancel: " + cmd + ": already end");
                return;
            }
            failCmd(mNext, new OperationCanceledException());
            Log.v(TAG, getBluetoothDevice() + " cancel: " + cmd + ": called onFailure");
            return;
        }
        if (cmdQueue.remove(cmd)) {
            Log.v(TAG, getBluetoothDevice() + " cancel: " + cmd + ": removed");
            return;
        }
        Log.v(TAG, getBluetoothDevice() + " cancel: " + cmd + ": not fond");
    }

    /**
     * Decides between finishing, retrying or failing a command, and whether the queue moves on.
     */
    private void failCmd(@NonNull final Cmd cmd, final Throwable e) {
        boolean timeout = e instanceof TimeoutException;
        // For a non-persistent command a timeout is normal completion. After sending,
        // restartCmdTimeout gives it 150 ms of quiet, after which it finishes with whatever
        // replies it got.
        if (timeout && !cmd.isPersistent()) {
            finishCmd(cmd);
            return;
        }
        if (cmd.state == com.obvelio.fundo.Cmd.State.END) {
            return;
        }
        cmd.state = com.obvelio.fundo.Cmd.State.END;
        cancelCmdTimeout(cmd);

        // While paused the command stays END without retry or notification; resumeCmdExec resends
        // it.
        if (cmdPaused) {
            return;
        }

        Pkt cmdPkt = cmd.getBasePkt();
        if (cmdPkt instanceof FunDoPkt) {
            FunDoPkt fd = (FunDoPkt) cmdPkt;
            Log.d(TAG, String.format(getBluetoothDevice() + " failure: 0x%02X 0x%02X 0x%04X: " + e.getMessage(), fd.getModule(), fd.getCommand(), fd.getTag()));
        }
        else {
            Log.d(TAG, getBluetoothDevice() + " failure: : " + e.getMessage());
        }
        // Retry only applies to the current command. A failing command that is not current skips
        // to the failure callback.
        if (cmd == mNext) {
            // Retry delays: 0 ms after a timeout, 500 ms after other IO errors, and none for
            // cancellation, "invalid send data" or a link that is gone. Other exceptions keep the
            // 0 ms default.
            Long retryDelay = 0L;
            boolean pollNextOnGiveUp = false;
            if (e instanceof OperationCanceledException) {
                retryDelay = null;
                pollNextOnGiveUp = true;
            }
            else if (timeout) {
                retryDelay = 0L;
            }
            else if (e instanceof IOException) {
                String errMsg = e.getMessage();
                if ("disconnected".equals(errMsg) || "not connected yet".equals(errMsg)) {
                    retryDelay = null;
                }
                else {
                    retryDelay = 500L;
                }
            }
            else if (e instanceof Exception && "invalid send data".equals(e.getMessage())) {
                retryDelay = null;
                pollNextOnGiveUp = true;
            }

            // A null retryDelay gives up at once without counting an attempt. pollNextOnGiveUp
            // then decides whether the queue moves on: it does for cancellation and invalid data,
            // but not for a lost link, which handleDisconnected cleans up.
            Long retry = null;
            boolean pollNext = true;
            // retry only while the command has no reply yet and attempts remain
            if (retryDelay == null || !cmd.hasPackets() && cmd.incrementRetry() <= cmd.getAttempts()) {
                retry = retryDelay;
                pollNext = pollNextOnGiveUp;
            }

            if (retry != null) {
                // Before resending, the retry checks that the link is still up and that this
                // command is still current. The failure callback is not sent while a retry is
                // pending.
                postCallbackAfter(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (Conn.this) {
                            if (writeCharacteristic == null) {
                                return;
                            }
                        }
                        if (cmd == mNext) {
                            sendCurrentCmd();
                        }
                    }
                }, retry);
                return;
            }
            if (pollNext) {
                pollNextCmd();
            }
        }
        // Reached when the command is given up; the failure callback runs on the command's chosen
        // thread.
        if (cmd.callbackOnMainThread()) {
            postMainLooper(new Runnable() {
                @Override
                public void run() {
                    cmd.notifyFailure(Conn.this, e);
                }
            });
        }
        else {
            postCallback(new Runnable() {
                @Override
                public void run() {
                    cmd.notifyFailure(Conn.this, e);
                }
            });
        }
    }

    /**
     * Creates the flash pusher on first use with double-checked locking on this Conn and reuses it
     * for later pushes, which all run on the callback handler's looper.
     */
    public PushFlashDataController startPushFlashData(int deviceType, int fileID, InputStream source, boolean sendShifang,
                                                      long dataLength, Integer fontHeight,
                                                      Long equipmentID, PushFlashDataCallback cb, boolean enablePkcs5) throws IllegalStateException {
        if (pushFlashController == null) {
            synchronized (this) {
                if (pushFlashController == null) {
                    pushFlashController = new FlashDataPusher(this, callbackHandler.getLooper());
                }
            }
        }
        return pushFlashController.startPush(deviceType, fileID, source, sendShifang, dataLength, fontHeight, equipmentID, cb, enablePkcs5);
    }

    /**
     * Same lazy creation as the flash pusher, and the same Conn lock.
     */
    public ClockDialPushController startClockDialPush(@Nullable Integer source,
                                                      @Nullable InputStream stream, boolean shifang,
                                                      @Nullable Bitmap background, @Nullable Bitmap foreground,
                                                      boolean isBasicJson, boolean newMbgVersion,
                                                      ClockDialPushCallback cb, boolean dial_bin_local,
                                                      String workLoc, String workID) throws IllegalStateException {
        if (clockDialController == null) {
            synchronized (this) {
                if (clockDialController == null) {
                    clockDialController = new ClockDialPushWorker(this, callbackHandler.getLooper());
                }
            }
        }
        return clockDialController.startPush(source, stream, shifang, background, foreground, isBasicJson, newMbgVersion, cb, dial_bin_local, workLoc, workID);
    }

    /**
     * The pusher keeps the workLoc and workID of the call that created it; later calls do not pass
     * theirs on.
     */
    public WatchFacePushController startWatchFacePush(@Nullable Integer source,
                                                      @Nullable InputStream stream, boolean shifang,
                                                      @Nullable Bitmap[] pictures, @Nullable Bitmap previewImage,
                                                      boolean isBasicJson, boolean newMbgVersion,
                                                      WatchFacePushCallback cb, boolean dial_bin_local,
                                                      String workLoc, String workID) throws IllegalStateException {
        // Locks on the WatchFacePusher class, not this Conn, so creation is serialized across all
        // connections.
        if (watchFaceController == null) {
            synchronized (WatchFacePusher.class) {
                if (watchFaceController == null) {
                    watchFaceController = new WatchFacePusher(this, workLoc, workID, callbackHandler.getLooper());
                }
            }
        }
        return watchFaceController.pushFace(source, stream, shifang, pictures, previewImage, isBasicJson, newMbgVersion, cb, dial_bin_local);
    }

    private void onDeviceConnectingUnused() {
    }
}
