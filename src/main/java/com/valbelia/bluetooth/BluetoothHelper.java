/*
 * Coordinates every watch link: BLE scans, connecting through a GATT Conn or the shared
 * WearableManager, routing commands to the path the connected device uses, and posting incoming
 * data and state changes to registered IConnectListener objects on a handler. A GATT connect runs
 * from onConnected through an optional bind check in handleBondAuth to queryCompatInfo, which sets
 * state 3, the state that commands, pushes and watch face requests need. Connection fields share
 * the instance lock, while scan state, the listener list and cached watch face info each use their
 * own. It also downloads firmware, A-GNSS and watch face data and starts DFU.
 */
package com.valbelia.bluetooth;

import com.obvelio.fundo.ParseUtils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.OperationCanceledException;
import androidx.core.util.Consumer;

import com.obvelio.fundo.BluetoothLeDeviceUtils;
import com.obvelio.fundo.Callback;
import com.obvelio.fundo.FunDo;
import com.obvelio.fundo.AppTypeMap;
import com.obvelio.fundo.RequestBuilder2;
import com.obvelio.fundo.WatchFace.WatchFaceCompatInfo;
import com.obvelio.fundo.WatchFace.WatchFaceItem;
import com.obvelio.fundo.WatchFace.WatchFacePushCallback;
import com.obvelio.fundo.WatchFace.WatchFacePushController;
import com.obvelio.fundo.WatchFace.WatchFaceStatus;
import com.obvelio.fundo.bean.CustomClockDial;
import com.obvelio.fundo.bean.FirmwareInfo;
import com.obvelio.fundo.dfu.DfuServiceInitiator;
import com.obvelio.fundo.dfu.DfuServiceListenerHelper;
import com.obvelio.utils.BackgroundExecutor;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.bean.CustomClockDialCompatInfo;
import com.valbelia.bluetooth.bean.CustomClockDialItem;
import com.valbelia.bluetooth.bean.CustomClockDialStatus;
import com.valbelia.bluetooth.bean.FavoriteContact;
import com.valbelia.bluetooth.bean.FirmwareVersion;
import com.valbelia.bluetooth.bean.MedicineRemindItem;
import com.valbelia.bluetooth.callback.ClockDialPushCallback;
import com.valbelia.bluetooth.callback.IConnectListener;
import com.valbelia.bluetooth.callback.IDFUProgressCallback;
import com.valbelia.bluetooth.callback.DialogCallback;
import com.valbelia.bluetooth.callback.PushFlashDataCallback;
import com.valbelia.bluetooth.conn.ClockDialPushController;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.Conn;
import com.valbelia.bluetooth.conn.PushFlashDataController;
import com.valbelia.bluetooth.kctmanager.DfuProgressListener;
import com.valbelia.bluetooth.le.scanner.BluetoothLeScannerCompat;
import com.valbelia.bluetooth.le.scanner.ScanCallback;
import com.valbelia.bluetooth.le.scanner.ScanFilter;
import com.valbelia.bluetooth.le.scanner.ScanResult;
import com.valbelia.bluetooth.le.scanner.ScanSettings;
import com.valbelia.bluetooth.pkt.FunDo.BindPkt;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.FunDo.NotificationPkt;
import com.valbelia.bluetooth.pkt.FunDo.DfuPkt;
import com.valbelia.bluetooth.pkt.FunDo.SettingsPkt;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.pkt.mtk.MtkPkt;
import com.valbelia.bluetooth.utils.ByteUtils;
import com.valbelia.bluetooth.utils.HidHelper;
import com.valbelia.bluetooth.utils.HttpDownloader;
import com.valbelia.bluetooth.utils.IdStorage;
import com.valbelia.bluetooth.utils.JsonHelper;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.PairUtil;
import com.valbelia.bluetooth.utils.Utils;
import com.mediatek.ctrl.notification.NotificationController;
import com.mediatek.ctrl.notification.NotificationData;
import com.mediatek.ctrl.sync.DataSyncController;
import com.mediatek.wearable.WearableListener;
import com.mediatek.wearable.WearableManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.zip.DataFormatException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one selected watch at a time. connect() sets targetDevice, selectedDevice and
 * connectedDevice to the same device, and disconnect and connection loss clear some of them again,
 * so code that needs a live link checks connectedDevice together with connectState 3. Most fields
 * are read and written under the instance monitor, and most callbacks from Conn, commands and
 * WearableManager take that lock again before touching them.
 */
class BluetoothHelper {
    private static final String TAG = "BtHelper";

    /**
     * Settings for the internal scan started by startScanTask. Mode 2 is the value scanModeName
     * reports as SCAN_MODE_LOW_LATENCY. Scans started through startScan use the caller's settings
     * instead.
     */
    private static final ScanSettings SCAN_SETTINGS = new ScanSettings.Builder()
            .setLegacy(false)
            .setScanMode(2)
            .build();
    /**
     * Fallback credentials used only by getAgpsData when no appKey was supplied; the other
     * downloads throw instead.
     */
    private static final String DEFAULT_APP_KEY = "YOUR_APP_KEY";
    private static final String DEFAULT_APP_SECRET = "YOUR_APP_SECRET";

    private final Context appContext;
    private final int targetSdkVersion;

    private final String appKey;

    private final String appSecret;
    /**
     * Bit mask fixed at construction. Single bits switch behaviour in many places: which handler
     * runs listener callbacks, whether timed-out requests are echoed back to listeners, whether
     * the key check runs, whether the bind request always reports a known device, and a flag
     * handed to each new Conn.
     */
    private final long featureFlags;
    private final BluetoothManager bluetoothManager;
    private final BluetoothAdapter bluetoothAdapter;
    /**
     * Non-null only while the internal scan runs; startScanTask creates it and stopScanTask clears
     * it, both under the scanCallback lock.
     */
    private BluetoothLeScannerCompat scanner;
    /**
     * Requested scan state. The posted tasks and onScanResult compare against it, so the last
     * scanDevice call wins even if a task from an earlier call runs later.
     */
    private boolean scanning;
    /**
     * Elapsed-realtime time of the last internal scan stop; connectGatt waits until 300 ms after
     * it.
     */
    private long lastScanStopTime;
    /**
     * Values set in this class: 0, 2 while connecting, 3 when ready, 4 after a disconnect, 5 once
     * the bind request is sent, 6 when bind is refused, and 7 to 10 for pairing errors. Only 3
     * lets commands and watch face work proceed. Most changes go through updateConnectState, which
     * dispatches only on change.
     */
    private int connectState;

    /**
     * Device that execute(device, cmd), getDeviceType and isDfuSupported compare against. Only
     * connect() writes it, so it keeps naming the last chosen device after a disconnect.
     */
    private BluetoothLeDevice targetDevice;
    /**
     * Device chosen by the last connect(). It survives link loss, so a repeat connect to the same
     * device reuses the existing state; only disconnect with removeDevice clears it.
     */
    private BluetoothLeDevice selectedDevice;
    /**
     * Device of the active or pending link; null means no link is wanted. connect() sets it, while
     * disconnect and onConnectionLost clear it.
     */
    private BluetoothLeDevice connectedDevice;
    private HidHelper pairHelper;
    /**
     * Current GATT connection. Every Conn callback compares its sender with this field and ignores
     * or closes connections that are no longer current, so code that drops a connection nulls this
     * field before disconnecting it.
     */
    private Conn conn;
    /**
     * Capabilities parsed from the compat info reply in queryCompatInfo. onConnected and
     * resetDeviceInfo restore the defaults shown here, and null means the device has not reported
     * the value.
     */
    private int gpsChipType;
    @Nullable
    private Boolean supportLongMessagePush;
    @Nullable
    private Integer alarmClockVersion;
    @Nullable
    private WatchFaceCompatInfo watchFaceCompatInfo;
    private int weatherSupportType = 1;

    /**
     * Listeners told about state, devices, scans and data. Each dispatch copies the list under its
     * own lock first, so a listener may add or remove itself from inside a callback.
     */
    private final List<IConnectListener> connectListeners = new ArrayList<>();
    /**
     * Registered with the app context while at least one listener exists.
     */
    private BluetoothStateReceiver connectivityReceiver;
    private DfuProgressListener dfuProgressListener;

    /**
     * Shared state of customClockDialGetCompatInfo: null means no request is running, an array
     * whose element is null means a request is in flight, and a filled element is a finished
     * result waiting to be handed out.
     */
    private CustomClockDialCompatInfo[] compatInfoCache;
    /**
     * Callers waiting for that request. Each callback is stored once, and the list is emptied when
     * the result is delivered.
     */
    private final List<Consumer<CustomClockDialCompatInfo>> compatInfoCallbacks = new ArrayList<>();

    /**
     * Last code given to checkAuthorization; it starts at -1, so any other code triggers the first
     * check.
     */
    private int lastCheckCode = -1;
    /**
     * Server verdict on the app key: null until a check answers, then true or false. While it is
     * true, sendToDevice refuses to send unless the skip bit is set.
     */
    @Nullable
    private Boolean ckRejected;

    /**
     * Forwards Conn events to the private handlers. Pairing status codes go to onConnectError,
     * connecting goes to onConnectStateChange, and the code from an MTU change is passed to
     * checkAuthorization.
     */
    private final Conn.Listener connListener = new Conn.Listener() {
        @Override
        public void onDataReceived(Conn conn, byte[] rawBytes) {
            BluetoothHelper.this.onRawDataReceived(conn, rawBytes);
        }

        @Override
        public void onPacketReceived(Conn conn, Pkt pkt) {
            BluetoothHelper.this.onPacketReceived(conn, pkt);
        }

        @Override
        public void onPairingStatus(Conn conn, int code) {
            BluetoothHelper.this.onConnectError(conn, code);
        }

        @Override
        public void onDisconnecting(Conn conn, int reason) {
            BluetoothHelper.this.onConnDisconnecting(conn, reason);
        }

        @Override
        public void onDisconnected(Conn conn, int status, int result) {
            BluetoothHelper.this.onConnectionLost(conn, status, result);
        }

        @Override
        public void onConnecting(Conn conn, int result) {
            BluetoothHelper.this.onConnectStateChange(conn, result);
        }

        @Override
        public void onConnected(Conn conn, int result) {
            BluetoothHelper.this.onConnected(conn, result);
        }

        @Override
        public void onLinkMtuChanged(Conn conn, int code) {
            BluetoothHelper.this.checkAuthorization(code);
        }
    };

    private final OtherHandler<BluetoothHelper> workHandler;
    private final HandlerMain<BluetoothHelper> mainHandler;
    /**
     * Default listener attached by sendCmd when a command has none. Replies and, when enabled,
     * timed-out requests reach listeners as raw bytes through onPacketsReceived, which drops them
     * unless they come from the current connection in state 3.
     */
    private final Cmd.SimpleListener cmdCallback = new Cmd.SimpleListener() {
        @Override
        public void handleSent(Conn conn, Cmd cmd, boolean ack) {
        }

        @Override
        public void handleDone(Conn conn, Cmd cmd, List<Pkt> pkts) {
            // Only FunDoPkt replies are forwarded; other packet types in the reply list are
            // dropped.
            List<FunDoPkt> fPkts = new ArrayList<>();
            for (Pkt pkt : pkts) {
                if (pkt instanceof FunDoPkt) {
                    fPkts.add((FunDoPkt) pkt);
                }
            }
            if (!fPkts.isEmpty()) {
                BluetoothHelper.this.onPacketsReceived(conn, fPkts);
            }
        }

        @Override
        public void handleFailure(@Nullable Conn conn, Cmd cmd, Throwable error) {
            // On timeout, hand the request packets back to the listeners, the last one with flag bit 0x40 cleared
            if (conn != null && cmd.getBasePkt() instanceof FunDoPkt && error instanceof TimeoutException
                    && (BluetoothHelper.this.featureFlags & 0x100000000L) != 0L) {
                // The loop keeps the newest FunDoPkt in pkt and adds the one before it to the
                // list, so for request packets A, B, C the list holds A and B afterwards and C is
                // handled on its own below. Non-FunDo packets are skipped entirely.
                List<Pkt> oPkts = cmd.getPackets();
                List<FunDoPkt> fPkts = new ArrayList<>();
                FunDoPkt pkt = null;
                for (Pkt oPkt : oPkts) {
                    if (oPkt instanceof FunDoPkt) {
                        FunDoPkt fPkt = (FunDoPkt) oPkt;
                        if (pkt != null) {
                            fPkts.add(pkt);
                        }
                        pkt = fPkt;
                    }
                }
                if (pkt != null) {
                    byte[] rawBytes = pkt.toBytes();
                    // Byte 1 of the encoded packet carries bit 0x40. The packet is decoded again
                    // from the changed bytes, so listeners get a packet that differs only in that
                    // bit.
                    rawBytes[1] &= ~0x40;
                    fPkts.add(FunDoPkt.FunDoPktCodec.decode(rawBytes));
                }
                if (!fPkts.isEmpty()) {
                    BluetoothHelper.this.onPacketsReceived(conn, fPkts);
                }
            }
        }
    };
    /**
     * Runs on the main handler 250 ms after scanDevice(true). Checking scanning again under the
     * lock makes a stale task do nothing, and creating a scanner only when none exists keeps
     * repeated enables from starting a second scan. A start failure is only logged and leaves
     * scanner set, so a later stop still calls stopScan on it.
     */
    private final Runnable startScanTask = new Runnable() {
        @Override
        public void run() {
            synchronized (BluetoothHelper.this.scanCallback) {
                if (!BluetoothHelper.this.scanning) {
                    return;
                }
                if (BluetoothHelper.this.scanner == null) {
                    BluetoothHelper.this.scanner = BluetoothLeScannerCompat.getScanner();
                    Log.d(TAG, "startScan");
                    try {
                        BluetoothHelper.this.scanner.startScan(
                                BluetoothLeDeviceUtils.getScanFilters(BluetoothHelper.this.featureFlags),
                                SCAN_SETTINGS, BluetoothHelper.this.scanCallback);
                    } catch (Throwable error) {
                        Log.w(TAG, "BluetoothLeScannerCompat.startScan error: " + error.getMessage(), error);
                    }
                }
            }
        }
    };
    /**
     * Mirror of startScanTask, posted 250 ms after scanDevice(false); it does nothing if scanning
     * was turned back on in the meantime. Clearing scanner afterwards lets the next start create a
     * fresh one.
     */
    private final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            synchronized (BluetoothHelper.this.scanCallback) {
                if (BluetoothHelper.this.scanning) {
                    return;
                }
                if (BluetoothHelper.this.scanner != null) {
                    Log.d(TAG, "stopScan");
                    try {
                        BluetoothHelper.this.scanner.stopScan(BluetoothHelper.this.scanCallback);
                    } catch (Throwable error) {
                        Log.w(TAG, "BluetoothLeScannerCompat.startScan error: " + error.getMessage(), error);
                    }
                    BluetoothHelper.this.scanner = null;
                }
            }
        }
    };
    /**
     * Receiver for the internal scan; the object is also the lock for scanning and scanner.
     * Results that arrive after scanning was turned off are dropped, and so are results the
     * converter cannot map to a device. The rest reach onScanDevice listeners through the work
     * handler.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, @NonNull ScanResult result) {
            if (!BluetoothHelper.this.scanning) {
                return;
            }
            BluetoothLeDevice bleDev = BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(result, BluetoothHelper.this.featureFlags);
            if (bleDev != null) {
                BluetoothHelper.this.postScanDevice(bleDev);
            }
        }

        @Override
        public void onBatchScanResults(@NonNull List<ScanResult> results) {
            // Batched results use the same path as single ones, with callbackType 0.
            for (ScanResult result : results) {
                onScanResult(0, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "ScanCallback.onScanFailed(errorCode=" + errorCode + ")");
        }
    };
    /**
     * Maps each caller's scan callback to the wrapper passed to the scanner, so stopScan can hand
     * the same wrapper back. A caller callback can run only one scan at a time.
     */
    private final Map<com.valbelia.bluetooth.callback.ScanCallback, DelegatingScanCallback> scanCallbacks = new HashMap<>();

    /**
     * Host interface given to ExcdController for MTK-category devices. It exposes the work and
     * main loopers and the app context, forwards raw received bytes to listeners as data, and
     * passes alert levels to checkAuthorization. isConnected returns true exactly when bit
     * 0x10000000000 of featureFlags is clear.
     */
    private final ExcdController.ExcdHost mtkController = new ExcdController.ExcdHost() {
        @Override
        public boolean isConnected() {
            return (BluetoothHelper.this.featureFlags & 0x10000000000L) == 0L;
        }

        @Override
        public Looper workLooper() {
            return BluetoothHelper.this.workHandler.getLooper();
        }

        @Override
        public Looper mainLooper() {
            return BluetoothHelper.this.mainHandler.getLooper();
        }

        @Override
        public Context getContext() {
            return BluetoothHelper.this.appContext;
        }

        @Override
        public void onRawReceived(byte[] rawBytes, @Nullable byte[] bytes, @Nullable String packageName) {
            // Only the raw bytes are forwarded; the parsed bytes and the package name are not used
            // here.
            BluetoothHelper.this.dispatchCommand(rawBytes);
        }

        @Override
        public void setAlertLevel(int code) {
            BluetoothHelper.this.checkAuthorization(code);
        }
    };

    // Switches the MTK wearable working mode to match the connected device
    private final Runnable switchModeTask = new Runnable() {
        @Override
        public void run() {
            synchronized (BluetoothHelper.this) {
                BluetoothLeDevice device = BluetoothHelper.this.connectedDevice;
                // Mode 0 is wanted for classic devices and mode 1 for all others (modeName calls
                // them MODE_SPP and MODE_DOGP). switchMode is called only when the current mode
                // does not match.
                if (device != null && (device.isClassic() && WearableManager.getInstance().getWorkingMode() != 0
                        || !device.isClassic() && WearableManager.getInstance().getWorkingMode() != 1)) {
                    Log.i(TAG, "WearableManager.getInstance().switchMode()");
                    WearableManager.getInstance().switchMode();
                }
            }
        }
    };

    /**
     * Points WearableManager at the connected device's BluetoothDevice, skipping the call when it
     * already has that device.
     */
    private final Runnable setRemoteDeviceTask = new Runnable() {
        @Override
        public void run() {
            synchronized (BluetoothHelper.this) {
                BluetoothLeDevice device = BluetoothHelper.this.connectedDevice;
                if (device != null) {
                    BluetoothDevice remoteDevice = WearableManager.getInstance().getRemoteDevice();
                    if (!device.getDevice().equals(remoteDevice)) {
                        Log.i(TAG, "WearableManager.getInstance().setRemoteDevice(" + device.getDevice() + ")");
                        WearableManager.getInstance().setRemoteDevice(device.getDevice());
                    }
                }
            }
        }
    };

    /**
     * Last of the three scheduled steps; it connects only if a device is still wanted when it
     * runs.
     */
    private final Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            synchronized (BluetoothHelper.this) {
                if (BluetoothHelper.this.connectedDevice != null) {
                    Log.i(TAG, "WearableManager.getInstance().connect()");
                    WearableManager.getInstance().connect();
                }
            }
        }
    };

    /**
     * Default listener for MTK commands that have none. A finished command's response bytes reach
     * listeners the same way received data does; failures and the other events are ignored.
     */
    private final com.obvelio.fundo.Cmd.Listener mtkCmdListener = new com.obvelio.fundo.Cmd.Listener() {
        @Override
        public void onDone(com.obvelio.fundo.Conn conn, com.obvelio.fundo.Cmd cmd, List<Pkt> pkts) {
            if (cmd instanceof MtkCommand) {
                MtkPkt response = ((MtkCommand) cmd).resultPkt;
                if (response != null) {
                    byte[] payload = response.rawBytes;
                    if (payload != null) {
                        BluetoothHelper.this.dispatchCommand(payload);
                    }
                }
            }
        }

        @Override
        public void onFailure(@Nullable com.obvelio.fundo.Conn conn, com.obvelio.fundo.Cmd cmd, Throwable error) {
        }

        @Override
        public void onPreSend(com.obvelio.fundo.Conn conn, com.obvelio.fundo.Cmd cmd) {
        }

        @Override
        public void onReceive(com.obvelio.fundo.Conn conn, com.obvelio.fundo.Cmd cmd, Pkt pkt) {
        }

        @Override
        public void onSent(com.obvelio.fundo.Conn conn, com.obvelio.fundo.Cmd cmd, boolean ack) {
        }
    };

    /**
     * Keeps the application context rather than the context passed in. A missing BluetoothManager
     * or adapter is only logged, and connect() later returns false for a null adapter.
     * WearableManager is disconnected first, with failures ignored, before the MTK controllers and
     * the listener are attached; release() removes them again.
     */
    BluetoothHelper(Context context,
                    String appKey,
                    String appSecret,
                    long featureFlags,
                    int targetSdkVersion) {
        this.appContext = context.getApplicationContext();
        this.targetSdkVersion = targetSdkVersion;
        workHandler = new OtherHandler<>(this);
        mainHandler = new HandlerMain<>(this);
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.featureFlags = featureFlags;
        Log.i(TAG, "Acme Bluetooth version is m2.2.1");

        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            Log.e(TAG, "Unable to initialize BluetoothManager.");
            bluetoothAdapter = null;
        } else {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
        }
        try {
            WearableManager.getInstance().disconnect();
        } catch (Throwable error) {
            Log.w(TAG, "WearableManager.getInstance().disconnect(): " + error, error);
        }
        WearableManager.getInstance().addController(ExcdController.getInstance(mtkController));
        WearableManager.getInstance().addController(DataSyncController.getInstance(context));
        WearableManager.getInstance().registerWearableListener(wearableListener);
    }

    // Reports the check code to the server once per change and remembers whether the app key is rejected
    private void checkAuthorization(final int code) {
        // A code equal to the previous one is ignored, so repeated MTU or alert reports with the
        // same value cause at most one request.
        if (lastCheckCode != code) {
            lastCheckCode = code;
            // The bit 0x10000000000000 turns off both this check and the refusal in sendToDevice.
            if ((featureFlags & 0x10000000000000L) == 0L) {
                final String appKey = this.appKey;
                final String appSecret = this.appSecret;
                final BluetoothLeDevice connectedDevice = this.connectedDevice;
                // A request is made only when both credentials are present and no verdict exists
                // yet. After the first answer, new codes are still recorded in lastCheckCode but
                // send nothing more.
                if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(appSecret) && ckRejected == null) {
                    BackgroundExecutor.execute(new Runnable() {
                        // Converted with the platform default charset and compared with the
                        // server's code field.
                        private final byte[] expectedCodeBytes = {65, 80, 80, 95, 75, 69, 89, 95, 82, 69, 83, 84, 82, 73, 67, 84, 69, 68};

                        @Override
                        public void run() {
                            try {
                                // Runs on BackgroundExecutor. The URL carries the credentials, the
                                // connected device's address and name (or null) and the code. The
                                // key counts as rejected only when success is false and code
                                // matches expectedCodeBytes; any other answer counts as accepted.
                                String result = HttpDownloader.fetchString(RequestBuilder2.getInstance(BluetoothHelper.this.appContext)
                                        .buildUrlWithExtras(appKey, appSecret,
                                                connectedDevice != null ? connectedDevice.getAddress() : null,
                                                connectedDevice != null ? connectedDevice.getName() : null,
                                                Integer.valueOf(code)));
                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject object = new JSONObject(result);
                                    boolean rejected;
                                    if (!object.getBoolean("success")
                                            && new String(expectedCodeBytes).equals(object.getString("code"))) {
                                        rejected = true;
                                    } else {
                                        rejected = false;
                                    }
                                    Log.v(TAG, "CK " + String.valueOf(BluetoothHelper.this.ckRejected) + " -> " + rejected);
                                    final boolean o = rejected;
                                    // The verdict is written on the work handler. Network, JSON or
                                    // missing-field errors are only logged and leave ckRejected
                                    // null, so a later, different code tries again.
                                    BluetoothHelper.this.workHandler.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            BluetoothHelper.this.ckRejected = o;
                                        }
                                    });
                                }
                            } catch (Throwable error) {
                                Log.v(TAG, "CK " + ParseUtils.describeThrowable(error));
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Merges repeated requests into one connect 300 ms later. Together with the 200 ms mode switch
     * and the 250 ms device set, a caller that schedules all three gets them in the order: switch
     * mode, set device, connect.
     */
    private void scheduleConnect() {
        workHandler.cancel(connectTask);
        workHandler.executeDelayed(connectTask, 300L);
    }

    /**
     * Does nothing when WearableManager has no remote device. Otherwise it disconnects, ignoring
     * failures, and tells ExcdController the host link is gone.
     */
    private void disconnectWearable() {
        if (WearableManager.getInstance().getRemoteDevice() != null) {
            Log.i(TAG, "WearableManager.getInstance().disconnect()");
            try {
                WearableManager.getInstance().disconnect();
            } catch (Throwable error) {
                Log.w(TAG, "WearableManager.getInstance().disconnect(): " + error, error);
            }
            ExcdController.getInstance(mtkController).onHostDisconnected();
        }
    }

    /**
     * Cancels a pending copy first, so only the latest request runs, 250 ms later.
     */
    private void scheduleSetRemoteDevice() {
        workHandler.cancel(setRemoteDeviceTask);
        workHandler.executeDelayed(setRemoteDeviceTask, 250L);
    }

    /**
     * Cancels a pending copy first, so only the latest request runs, 200 ms later.
     */
    private void scheduleSwitchMode() {
        workHandler.cancel(switchModeTask);
        workHandler.executeDelayed(switchModeTask, 200L);
    }

    /**
     * Final step of a GATT connect. It saves the device as the last connected one, which
     * onConnectionReady compares against later, queues a persistent one-attempt request (DfuPkt
     * command 20), and sets state 3 at once rather than after the reply. The reply only fills in
     * the capability fields, so commands may run before those are known and see the defaults.
     */
    private void queryCompatInfo(final Conn conn) {
        IdStorage.saveConnectedDevice(appContext, conn.getBluetoothDevice());
        execute(conn, Cmd.builder(DfuPkt.newBuilder().setCommand(20)).setPersistent(Boolean.TRUE).setAttempts(Integer.valueOf(1)).setRepeatable(Boolean.FALSE)
                .setListener(new Cmd.SimpleListener() {
                    @Override
                    public void handleDone(Conn sender, Cmd cmd, List<Pkt> pkts) {
                        synchronized (BluetoothHelper.this) {
                            if (BluetoothHelper.this.conn != sender) {
                                return;
                            }
                        }
                        if (!pkts.isEmpty()) {
                            Pkt pkt = pkts.get(0);
                            if (pkt instanceof DfuPkt) {
                                FunDoPkt compatPkt = (DfuPkt) pkt;
                                // Reply command 21 holds capability bytes at fixed indexes, and
                                // each is read only if the payload is long enough. With a 5-byte
                                // payload, gpsChipType and weatherSupportType are set while
                                // supportLongMessagePush and alarmClockVersion stay null, which
                                // their getters report as false and 0.
                                if (compatPkt.getCommand() == 21) {
                                    byte[] payload = compatPkt.getPayload();
                                    if (payload.length >= 4) {
                                        BluetoothHelper.this.gpsChipType = payload[3] & 0xFF;
                                    }
                                    if (payload.length >= 5) {
                                        BluetoothHelper.this.weatherSupportType = payload[4] & 0xFF;
                                    }
                                    if (payload.length >= 7) {
                                        // Only the value 1 counts as support.
                                        BluetoothHelper.this.supportLongMessagePush = (payload[6] & 0xFF) == 1;
                                    }
                                    if (payload.length >= 10) {
                                        BluetoothHelper.this.alarmClockVersion = payload[9] & 0xFF;
                                    }
                                    Log.i(TAG, "COMPAT_INFO: GPSChipType=" + BluetoothHelper.this.gpsChipType + " weatherSupportType=" + BluetoothHelper.this.weatherSupportType + " supportLongMessagePush=" + String.valueOf(BluetoothHelper.this.supportLongMessagePush) + " alarmClockVersion=" + String.valueOf(BluetoothHelper.this.alarmClockVersion));
                                }
                            }
                        }
                    }

                    @Override
                    public void handleFailure(@Nullable Conn sender, Cmd cmd, Throwable error) {
                        // For the current connection a failure is only logged; state 3 was already
                        // set and the defaults stay.
                        synchronized (BluetoothHelper.this) {
                            if (BluetoothHelper.this.conn != sender) {
                                return;
                            }
                        }
                        Log.v(TAG, conn.getBluetoothDevice() + ": COMPAT_INFO: onFailure: " + ParseUtils.describeThrowable(error));
                    }
                }));
        updateConnectState(0, 3);
    }

    /**
     * Both directions post to the main handler after 250 ms and cancel the opposite task, so quick
     * toggles collapse into the last request. lastScanStopTime is updated only when a scanner was
     * actually running, which keeps connectGatt from waiting after a stop that stopped nothing.
     */
    void scanDevice(boolean enable) {
        Log.d(TAG, "scanDevice(scan=" + enable + ")");
        synchronized (scanCallback) {
            if (enable) {
                scanning = true;
                mainHandler.cancel(stopScanTask);
                mainHandler.executeDelayed(startScanTask, 250L);
            } else {
                scanning = false;
                if (scanner != null) {
                    lastScanStopTime = SystemClock.elapsedRealtime();
                }
                mainHandler.cancel(startScanTask);
                mainHandler.executeDelayed(stopScanTask, 250L);
            }
        }
    }

    /**
     * Log label for a scan mode; startScan logs a null settings object as mode 0.
     */
    private String scanModeName(int scanMode) {
        switch (scanMode) {
            case -1:
                return "SCAN_MODE_OPPORTUNISTIC";
            case 0:
                return "SCAN_MODE_LOW_POWER";
            case 1:
                return "SCAN_MODE_BALANCED";
            case 2:
                return "SCAN_MODE_LOW_LATENCY";
        }
        return "SCAN_MODE_unknown";
    }

    /**
     * Uses the same filters as the internal scan.
     */
    boolean startScan(@Nullable ScanSettings settings, @NonNull final com.valbelia.bluetooth.callback.ScanCallback scanCallback) {
        return startScan(BluetoothLeDeviceUtils.getScanFilters(featureFlags), settings, scanCallback);
    }

    /**
     * Starts a separate scan for one caller, independent of scanDevice. Registering a callback
     * that is already scanning throws IllegalArgumentException. If the scanner throws, the wrapper
     * is not stored, so the callback can be used again; otherwise the method returns true.
     */
    boolean startScan(@Nullable List<ScanFilter> filters, @Nullable ScanSettings settings, @NonNull final com.valbelia.bluetooth.callback.ScanCallback scanCallback) {
        synchronized (scanCallbacks) {
            if (scanCallbacks.get(scanCallback) != null) {
                throw new IllegalArgumentException("scanner already started with given scanCallback");
            }
            DelegatingScanCallback delegating = new DelegatingScanCallback(scanCallback);
            BluetoothLeScannerCompat.getScanner().startScan(filters, settings, delegating);
            Log.v(TAG, "startScan(" + scanModeName(settings != null ? settings.getScanMode() : 0) +
                    ", scanCallback=" + scanCallback + ")");
            scanCallbacks.put(scanCallback, delegating);
            return true;
        }
    }

    /**
     * Unknown callbacks are only logged, so a second stop for the same callback changes nothing.
     */
    void stopScan(@NonNull final com.valbelia.bluetooth.callback.ScanCallback scanCallback) {
        synchronized (scanCallbacks) {
            DelegatingScanCallback delegating = scanCallbacks.remove(scanCallback);
            if (delegating != null) {
                Log.v(TAG, "stopScan(scanCallback=" + scanCallback + ")");
                BluetoothLeScannerCompat.getScanner().stopScan(delegating);
            } else {
                Log.d(TAG, "given scanCallback not started scan yet");
            }
        }
    }

    /**
     * Counts the background slots left for a watch face. Items without background change get 0,
     * and so do files larger than the free space. Missing info, or raw data shorter than 15 bytes,
     * gives 1. The free space is a little-endian uint32 at byte 11 and the platform sits at byte
     * 10. Example for platform 14 or 15 on a 240x240 screen: space 1,000,000 and file 200,000
     * leave 800,000, one slot costs 240*240*2+8 = 115,208, so 6 fit and the result is 1 + 6 = 7.
     */
    int getWatchFaceSlots(@Nullable WatchFaceCompatInfo compatInfo, @NonNull WatchFaceItem watchFaceItem) {
        boolean supportChangeBackground = watchFaceItem.supportChangeBackground;
        int slots = 0;
        if (!supportChangeBackground) {
            return 0;
        }
        if (compatInfo == null) {
            // A null argument falls back to the last info stored by watchFaceGetCompatInfo, read
            // under the same class lock that write uses.
            synchronized (WatchFaceCompatInfo.class) {
                compatInfo = watchFaceCompatInfo;
            }
        }
        if (compatInfo != null) {
            byte[] rawData = compatInfo.rawData;
            if (rawData != null && rawData.length >= 15) {
                long space = ByteUtils.LittleEndian.getUInt32(rawData, 11);
                long fileSize = watchFaceItem.fileSize;
                if (fileSize > space) {
                    return slots;
                }
                int platform = compatInfo.rawData[10] & 0xFF;
                if (platform == 14 || platform == 15) {
                    return (int) (1 + (space - fileSize) / (compatInfo.screenW * compatInfo.screenH * 2L + 8L));
                }
                // Platform 23 uses a per-slot cost of (w + 23) * h + 1117 and subtracts one. With
                // 240x240 and 800,000 bytes left, the cost is 64,237, 12 slots fit, and the result
                // is 11. Results below 1 fall through to the default of 1.
                if (platform == 23) {
                    slots = (int) ((space - fileSize) / ((compatInfo.screenW + 19 + 4) * compatInfo.screenH + 1105 + 12) - 1L);
                    if (slots >= 1) {
                        return slots;
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Downloads the flash data file from the URL the request builder supplies; network errors
     * propagate to the caller.
     */
    byte[] loadFontData() throws Exception {
        return HttpDownloader.fetchBytes(RequestBuilder2.getInstance(appContext).getFlashData2());
    }

    synchronized int getGpsChipType() {
        return gpsChipType;
    }

    synchronized int getWeatherSupportType() {
        return weatherSupportType;
    }

    /**
     * Conn.DEFAULT_MTU until a connection exists.
     */
    @IntRange(from = 20L, to = 514L)
    int getMtu() {
        synchronized (this) {
            Conn current = conn;
            return current == null ? Conn.DEFAULT_MTU : current.getMtu();
        }
    }

    synchronized boolean isLongMessagePushSupported() {
        Boolean support = supportLongMessagePush;
        return support != null && support;
    }

    /**
     * 190 while there is no connection; otherwise the connection's application MTU.
     */
    @IntRange(from = 190L, to = 65535L)
    int getPacketLength() {
        synchronized (this) {
            Conn current = conn;
            return current == null ? 190 : current.getAppMtu();
        }
    }

    /**
     * MTK-category devices never support DFU, and a device in DFU mode always does. Otherwise the
     * answer comes from the current connection, and only if that connection points at the target
     * device. The fields are read under the lock but used outside it.
     */
    boolean isDfuSupported() {
        BluetoothLeDevice device;
        Conn current;
        synchronized (this) {
            device = this.targetDevice;
            current = conn;
        }
        if (device != null) {
            if (device.isMtkCategory()) {
                return false;
            }
            if (device.isDfuMode()) {
                return true;
            }
            if (current != null && current.getBluetoothDevice().equals(device.getDevice())) {
                return current.isBypassService();
            }
        }
        return false;
    }

    synchronized int getConnectState() {
        return connectState;
    }

    /**
     * Returns a fresh list on each call: the connected device in state 3, otherwise an empty list.
     */
    synchronized List<BluetoothLeDevice> getConnectedDevices() {
        List<BluetoothLeDevice> list;
        if (connectState == 3 && connectedDevice != null) {
            list = new ArrayList<>(1);
            list.add(connectedDevice);
        } else {
            list = new ArrayList<>(0);
        }
        return list;
    }

    Context getContext3() {
        return appContext;
    }

    /**
     * 0 when no device was ever chosen.
     */
    synchronized int getDeviceType() {
        BluetoothLeDevice device = this.targetDevice;
        return device == null ? 0 : device.getDeviceType();
    }

    synchronized BluetoothLeDevice getTargetDevice() {
        return targetDevice;
    }

    /**
     * Builds the command and routes it through execute4.
     */
    boolean execute2(final Cmd.Builder builder) {
        return execute4(builder.build());
    }

    /**
     * Routes a command to the path the connected device uses. An LE device with a connection in
     * state 3 takes Cmd objects through the GATT queue, and an MTK-category device in state 3
     * takes MtkCommand objects through ExcdController. A wrong command type or no link becomes a
     * failure. The result is true whenever the outcome will reach the caller, either sent or a
     * failure posted to the listener. Only no device, or a failure with no listener, returns
     * false.
     */
    boolean execute4(final com.obvelio.fundo.Cmd cmd) {
        synchronized (this) {
            Conn current = null;
            boolean ready;
            BluetoothLeDevice device = this.connectedDevice;
            if (device == null) {
                Log.w(TAG, "exec(cmd): bluetooth is not connected: LeDevice is null");
                return false;
            }
            // An LE-category device whose connection is missing falls to the next test, so it
            // counts as ready only if it is also MTK-category.
            if (device.isKctLeCategory() && connectState == 3 && this.conn != null) {
                current = this.conn;
                ready = true;
            } else if (!this.connectedDevice.isMtkCategory() || connectState != 3) {
                ready = false;
            } else {
                ready = true;
            }
            Throwable error;
            if (ready) {
                if (current == null) {
                    if (cmd instanceof MtkCommand) {
                        sendMtkCmd((MtkCommand) cmd);
                        return true;
                    }
                    Log.w(TAG, "exec: Not MTK cmd");
                    error = new InvalidObjectException("not correct request command: expect MTK");
                } else {
                    if (cmd instanceof Cmd) {
                        sendCmd(this.conn, (Cmd) cmd);
                        return true;
                    }
                    Log.w(TAG, "exec: Not BLE cmd");
                    error = new InvalidObjectException("not correct request command: expect BLE");
                }
            } else {
                Log.d(TAG, "exec(cmd): bluetooth is not connected: no connection");
                error = new IOException("not connect");
            }
            final com.obvelio.fundo.Cmd.Listener listener = cmd.getListener();
            if (listener != null) {
                // The failure is always posted rather than delivered inline, on the thread the
                // command asked for.
                HandlerBase handler = cmd.callbackOnMainThread() ? mainHandler : workHandler;
                final Throwable errorCopy = error;
                handler.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(null, cmd, errorCopy);
                    }
                });
                return true;
            }
            return false;
        }
    }

    /**
     * Compares with targetDevice, which still names the last chosen device after a disconnect. A
     * different device gets an IOException through its listener, and true is returned even when
     * there is no listener to tell.
     */
    synchronized boolean execute(BluetoothLeDevice device, final Cmd cmd) {
        if (!device.equals(targetDevice)) {
            final com.obvelio.fundo.Cmd.Listener listener = cmd.getListener();
            if (listener != null) {
                HandlerBase handler = cmd.callbackOnMainThread() ? mainHandler : workHandler;
                handler.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(null, cmd, new IOException("not connect"));
                    }
                });
            }
            return true;
        }
        return execute4(cmd);
    }

    /**
     * Commands without a listener get mtkCmdListener, with callbacks on the work thread.
     */
    private void sendMtkCmd(MtkCommand command) {
        if (command.getListener() == null) {
            command.setCallbackOnMainThread(false);
            command.setListener(mtkCmdListener);
        }
        ExcdController.getInstance(mtkController).enqueueCmd(command);
    }

    private void sendMtkBytes(final byte[] bytes) {
        sendMtkCmd(new MtkCommand(bytes));
    }

    void execute(@NonNull final Conn conn, @NonNull final Cmd.Builder builder) {
        sendCmd(conn, builder.build());
    }

    /**
     * Commands without a listener get cmdCallback, with callbacks on the work thread, so their
     * replies still reach IConnectListener objects. The command is only queued here; the
     * connection sends it later.
     */
    void sendCmd(@NonNull final Conn conn, @NonNull final Cmd cmd) {
        if (cmd.getListener() == null) {
            cmd.setCallbackOnMainThread(false);
            cmd.setListener(cmdCallback);
        }
        conn.postCmdToQueue(cmd);
    }

    /**
     * Ready once the connection has negotiated an application MTU.
     */
    boolean isConnectionReady() {
        synchronized (this) {
            Conn current = conn;
            return current != null && current.hasAppMtu();
        }
    }

    /**
     * Sends an already encoded packet, using the same routing test as execute4. On the GATT path
     * the bytes are decoded (flagEncrypt selects the encrypted form), passed through
     * convertAlarmPacket and queued with the default listener. ackRequired becomes the persistent
     * flag, and a null timeout is passed on as is. Returns false when there is no link or the key
     * was rejected.
     */
    boolean sendToDevice(final byte[] rawBytes, final boolean ackRequired, final Long timeoutMs, final boolean flagEncrypt) {
        Conn current;
        boolean ready;
        synchronized (this) {
            BluetoothLeDevice device = this.connectedDevice;
            if (device == null) {
                Log.w(TAG, "a2d(bytes): bluetooth is not connected: LeDevice is null");
                return false;
            }
            boolean kctLeCategory = device.isKctLeCategory();
            current = null;
            if (kctLeCategory && connectState == 3 && this.conn != null) {
                current = this.conn;
                ready = true;
            } else if (!this.connectedDevice.isMtkCategory() || connectState != 3) {
                ready = false;
            } else {
                ready = true;
            }
        }
        if (ready) {
            if ((featureFlags & 0x10000000000000L) == 0L) {
                Boolean rejected = ckRejected;
                if (rejected != null && rejected) {
                    Log.v(TAG, "a2d CK true");
                    return false;
                }
            }
            if (current == null) {
                // MTK bytes are sent as given, with no decoding or alarm conversion.
                sendMtkBytes(rawBytes);
                return true;
            }
            Pkt pkt = convertAlarmPacket(Pkt.Codec.decode(rawBytes, flagEncrypt));
            execute(current, Cmd.builder(pkt).setPersistent(Boolean.valueOf(ackRequired)).setTimeoutMs(timeoutMs));
            return true;
        }
        Log.d(TAG, "a2d(bytes): bluetooth is not connected: no connection");
        return false;
    }

    /**
     * 0 until the compat reply reports byte 9.
     */
    synchronized int getAlarmClockVersion() {
        Integer version = alarmClockVersion;
        return version != null ? version.intValue() : 0;
    }

    // Converts alarm clock settings between the two layouts (5 bytes and 28 bytes per alarm) the device understands
    private Pkt convertAlarmPacket(Pkt pkt) {
        // Only module 2 packets with command 70 or 33 are rewritten. Every other packet, and a
        // packet already in the layout the device expects, is returned unchanged. While the
        // version is unknown it reads as 0, so command 70 is converted and command 33 passes
        // through.
        if (pkt instanceof FunDoPkt) {
            FunDoPkt fPkt = (FunDoPkt) pkt;
            if (fPkt.getModule() == 2) {
                int cmd = fPkt.getCommand();
                if (cmd != 33) {
                    if (cmd == 70 && getAlarmClockVersion() != 1) {
                        Log.i(TAG, "setAlarmClock version 1 --> 0");
                        byte[] bytes = fPkt.getPayload();
                        // The 5-byte layout holds five alarms.
                        int count = Math.min(bytes.length / 28, 5);
                        // The output is always 25 bytes, and unused alarm slots stay zero.
                        // Example: a 56-byte payload holds 2 alarms. Bytes 0 and 1 of each are
                        // copied, bytes 2 and 3 keep their low 7 bits, and the top bit of byte 2
                        // becomes the fifth byte. Bytes 10 to 24 stay zero.
                        byte[] newBytes = new byte[25];
                        for (int index = 0; index < count; index++) {
                            int dst = index * 5;
                            int src = index * 28;
                            newBytes[dst] = bytes[src];
                            newBytes[dst + 1] = bytes[src + 1];
                            int flags = src + 2;
                            newBytes[dst + 2] = (byte) (bytes[flags] & 0x7F);
                            newBytes[dst + 3] = (byte) (bytes[src + 3] & 0x7F);
                            newBytes[dst + 4] = (byte) ((bytes[flags] & 0x80) != 0 ? 1 : 0);
                        }
                        return SettingsPkt.newBuilder().setCommand(33).setPayload(newBytes).setSeq(fPkt.getSeq())
                                .setEncrypt(fPkt.isEncrypt()).setAckRequired(fPkt.isAckRequired())
                                .setRealtime(fPkt.isRealtime()).setVersion(fPkt.getVersion()).build();
                    }
                } else if (getAlarmClockVersion() != 0) {
                    Log.i(TAG, "setAlarmClock version 0 --> 1");
                    byte[] bytes = fPkt.getPayload();
                    // In this direction any trailing bytes beyond a multiple of 5 are dropped.
                    // Each 5-byte alarm becomes 28 bytes: two bytes copied, byte 2 rebuilt from
                    // the low 7 bits with the enable byte as bit 7, byte 3 copied, and the other
                    // 24 bytes left zero. Ten input bytes give a 56-byte payload.
                    int count = bytes.length / 5;
                    byte[] newBytes = new byte[count * 28];
                    for (int index = 0; index < count; index++) {
                        int dst = index * 28;
                        int src = index * 5;
                        newBytes[dst] = bytes[src];
                        newBytes[dst + 1] = bytes[src + 1];
                        int hour = bytes[src + 2] & 0x7F;
                        newBytes[dst + 3] = bytes[src + 3];
                        boolean enabled = bytes[src + 4] != 0;
                        newBytes[dst + 2] = (byte) ((enabled ? 0x80 : 0) | hour);
                    }
                    // Sequence, encryption, ack, realtime and version are copied from the original
                    // packet.
                    pkt = SettingsPkt.newBuilder().setCommand(70).setPayload(newBytes).setSeq(fPkt.getSeq())
                            .setEncrypt(fPkt.isEncrypt()).setAckRequired(fPkt.isAckRequired())
                            .setRealtime(fPkt.isRealtime()).setVersion(fPkt.getVersion()).build();
                }
            }
        }
        return pkt;
    }

    /**
     * Restores the capability defaults that onConnected also uses, and forgets the saved last
     * device, so the next bind check sees an address that does not match.
     */
    private void resetDeviceInfo() {
        gpsChipType = 0;
        weatherSupportType = 1;
        supportLongMessagePush = null;
        alarmClockVersion = null;
        watchFaceCompatInfo = null;
        clearLastDevice();
    }

    /**
     * Moves scan results onto the work handler before they are dispatched.
     */
    private void postScanDevice(final BluetoothLeDevice device) {
        workHandler.execute(new Runnable() {
            @Override
            public void run() {
                BluetoothHelper.this.dispatchScanDevice(device);
            }
        });
    }

    private void onRawDataReceived(Conn conn, byte[] rawBytes) {
    }

    private synchronized void onConnDisconnecting(Conn conn, int reason) {
    }

    /**
     * Stale connections are disconnected at once. For the current one, codes -1, -2, -3 and -4
     * become states 7, 8, 9 and 10; any other code changes nothing.
     */
    private synchronized void onConnectError(Conn conn, int code) {
        if (conn != this.conn) {
            Log.d(TAG, conn.getBluetoothDevice() + ": we do not connect this devices, maybe disconnected");
            conn.disconnectNow();
            return;
        }
        if (code != -4) {
            if (code != -3) {
                if (code != -2) {
                    if (code == -1) {
                        updateConnectState(0, 7);
                    }
                } else {
                    updateConnectState(0, 8);
                }
            } else {
                updateConnectState(0, 9);
            }
        } else {
            updateConnectState(0, 10);
        }
    }

    /**
     * Listeners hear only real changes. Setting the current state again does nothing, even with a
     * different result.
     */
    public synchronized void updateConnectState(int result, int state) {
        boolean dispatch = false;
        if (connectState != state) {
            connectState = state;
            dispatch = true;
        }
        if (dispatch) {
            dispatchConnectState(result, state);
        }
    }

    /**
     * Two-step download. The first URL, built from the DFU command prefix and id, returns JSON
     * whose field named by getDfuData holds a second URL, and that URL's text is returned. An
     * empty first response or an empty field gives an empty string; a missing field throws
     * JSONException.
     */
    @Deprecated
    public String fetchConfigText(int id) throws Exception {
        String result = HttpDownloader.fetchString(RequestBuilder2.getInstance(appContext).getDfuCommand() + id);
        if (!TextUtils.isEmpty(result)) {
            String value = new JSONObject(result).getString(RequestBuilder2.getInstance(appContext).getDfuData());
            if (!TextUtils.isEmpty(value)) {
                return HttpDownloader.fetchString(value);
            }
        }
        return "";
    }

    /**
     * Same lookup as fetchConfigText, but returns the second download's bytes, or null when
     * nothing is found.
     */
    @Deprecated
    public byte[] fetchConfigBytes(int id) throws Exception {
        String result = HttpDownloader.fetchString(RequestBuilder2.getInstance(appContext).getDfuCommand() + id);
        if (!TextUtils.isEmpty(result)) {
            String configText = new JSONObject(result).getString(RequestBuilder2.getInstance(appContext).getDfuData());
            if (!TextUtils.isEmpty(configText)) {
                return HttpDownloader.fetchBytes(configText);
            }
        }
        return null;
    }

    /**
     * Reads the version field of the same JSON. Parse errors are printed and give an empty string,
     * while errors from the download itself propagate because it runs before the try.
     */
    @Deprecated
    String fetchFieldValue(int id) throws Exception {
        String result = HttpDownloader.fetchString(RequestBuilder2.getInstance(appContext).getDfuCommand() + id);
        try {
            if (!TextUtils.isEmpty(result)) {
                return new JSONObject(result).getString(RequestBuilder2.getInstance(appContext).getDfuVersion());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    int[] getSettingsArray(int type) {
        return RequestBuilder2.getInstance(appContext).getDataByType(type);
    }

    int[] getConfigInts(int type, int uiVer) {
        return RequestBuilder2.getInstance(appContext).getDataByTypeAndIndex(type, uiVer);
    }

    /**
     * Compresses one block through the request builder; compressStream calls it once per block.
     */
    byte[] transformBytes(byte[] data) throws Exception {
        return RequestBuilder2.getInstance(appContext).compress(data);
    }

    byte[] decompress(byte[] bytes, int blockSize) throws Exception {
        return RequestBuilder2.getInstance(appContext).decompress(bytes, blockSize);
    }

    // Each sub-block: flag byte (bit 0 = compressed), 3-byte length, data
    void decompressStream(InputStream input, OutputStream output, int blockSize) throws Exception {
        byte[] header = new byte[4];
        while (true) {
            // Each header is taken from a single read call. Zero bytes or end of stream ends the
            // data normally, while a read that returns 1 to 3 bytes throws. Example: header 01 10
            // 00 00 announces a compressed block of 16 bytes.
            int read = input.read(header);
            if (read <= 0) {
                output.flush();
                return;
            }
            if (read != 4) {
                throw new DataFormatException("invalid subblock header");
            }
            // Little-endian 24-bit length, at most 16,777,215 bytes per block.
            int length = ByteUtils.LittleEndian.getUInt24(header, 1);
            byte[] block = new byte[length];
            int filled = 0;
            // Fills the block over several reads. If the stream ends first, the outer loop exits
            // and invalid subblock data is thrown.
            while (filled < length) {
                int n = input.read(block, filled, length - filled);
                if (n <= 0) {
                    break;
                }
                filled += n;
            }
            if (filled != length) {
                break;
            }
            // Bit 0 of the flag byte selects decompression with the caller's blockSize; the other
            // flag bits are ignored, and a block without bit 0 is written as stored.
            if ((1 & header[0]) != 0) {
                output.write(decompress(block, blockSize));
                continue;
            }
            output.write(block);
        }
        throw new DataFormatException("invalid subblock data");
    }

    /**
     * Writes the format that decompressStream reads. Each chunk is whatever one read returns, up
     * to blockSize, so a stream may yield short blocks before its end. A block is stored
     * compressed only if that is strictly smaller. Example with blockSize 4096: a full chunk that
     * compresses to 1000 bytes is written as 01 E8 03 00 plus 1000 bytes; one that compresses to
     * 4100 bytes is written raw as 00 00 10 00 plus 4096 bytes.
     */
    void compressStream(InputStream input, OutputStream output, int blockSize) throws Exception {
        byte[] header = new byte[4];
        byte[] buffer = new byte[blockSize];
        while (true) {
            int read = input.read(buffer);
            if (read <= 0) {
                break;
            }
            byte[] block;
            if (read == blockSize) {
                // A full chunk passes the shared buffer itself; it is written out before the next
                // read refills it.
                block = buffer;
            } else {
                block = new byte[read];
                System.arraycopy(buffer, 0, block, 0, read);
            }
            byte[] compressed = transformBytes(block);
            if (compressed.length < block.length) {
                header[0] = 1;
                ByteUtils.LittleEndian.putUInt24(header, 1, compressed.length);
                output.write(header);
                output.write(compressed);
                continue;
            }
            header[0] = 0;
            ByteUtils.LittleEndian.putUInt24(header, 1, block.length);
            output.write(header);
            output.write(block);
        }
        output.flush();
    }

    @Deprecated
    void onScanEvent(boolean inProgress, DialogCallback callback) {
    }

    /**
     * A null device means whatever is selected. Another device is logged and ignored, and with
     * nothing selected the call does nothing at all, not even a state change. The connection field
     * is nulled before disconnecting, so that connection's late callbacks count as stale. With
     * removeDevice the saved device and the selection are cleared, and an LE-category bond is
     * removed unless its state is BOND_NONE; without it the selection stays for a later reconnect.
     * State 4 is set last.
     */
    synchronized void disconnect(BluetoothLeDevice device, boolean removeDevice) {
        Log.i(TAG, "disconnect([" + device + "], close=" + removeDevice + ")");
        if (device != null && !device.equals(selectedDevice)) {
            Log.w(TAG, "disconnect: [" + device + "] never connect, do nothing");
            return;
        }
        if (selectedDevice == null) {
            return;
        }
        if (connectedDevice != null) {
            connectedDevice = null;
            Conn current = this.conn;
            if (current != null) {
                this.conn = null;
                current.disconnectNow();
                current.closeDelayed(100L);
            }
            disconnectWearable();
        }
        if (removeDevice) {
            clearLastDevice();
            if (selectedDevice.isKctLeCategory() &&
                    selectedDevice.getDevice().getBondState() != BluetoothDevice.BOND_NONE) {
                PairUtil.removeBond(selectedDevice.getDevice());
            }
            selectedDevice = null;
        }
        updateConnectState(0, 4);
    }

    void clearLastDevice() {
        IdStorage.saveConnectedDevice(appContext, (BluetoothDevice) null);
    }

    /**
     * The current connection moves to state 2; stale ones are disconnected.
     */
    private synchronized void onConnectStateChange(Conn conn, int result) {
        if (conn != this.conn) {
            Log.d(TAG, conn.getBluetoothDevice() + ": we do not connect this devices, maybe disconnected");
            conn.disconnectNow();
            return;
        }
        updateConnectState(result, 2);
    }

    /**
     * Each listener gets its own posted runnable, on the work handler when bit 0x400000000 is set
     * and otherwise on the main handler. Listeners therefore never run inline on the calling
     * thread or inside its lock.
     */
    private void dispatchConnectState(final int result, final int state) {
        Log.d(TAG, "onConnectState(" + result + ", " + state + ")");
        List<IConnectListener> listeners;
        synchronized (this.connectListeners) {
            listeners = new ArrayList<>(this.connectListeners);
        }
        final HandlerBase handlerBase = (featureFlags & 0x400000000L) != 0L ? workHandler : mainHandler;
        for (final IConnectListener connectListener : listeners) {
            handlerBase.execute(new Runnable() {
                @Override
                public void run() {
                    connectListener.onConnectState(result, state);
                }
            });
        }
    }

    /**
     * Same snapshot and handler choice as dispatchConnectState.
     */
    private void dispatchConnectDevice(final BluetoothDevice device) {
        Log.d(TAG, "onConnectDevice(" + device + ")");
        List<IConnectListener> listeners;
        synchronized (this.connectListeners) {
            listeners = new ArrayList<>(this.connectListeners);
        }
        final HandlerBase handlerBase = (featureFlags & 0x400000000L) != 0L ? workHandler : mainHandler;
        for (final IConnectListener connectListener : listeners) {
            handlerBase.execute(new Runnable() {
                @Override
                public void run() {
                    connectListener.onConnectDevice(device);
                }
            });
        }
    }

    /**
     * Runs on the work handler for each converted scan result, with the same snapshot and handler
     * choice as the other dispatchers.
     */
    private void dispatchScanDevice(final BluetoothLeDevice device) {
        List<IConnectListener> listeners;
        synchronized (this.connectListeners) {
            listeners = new ArrayList<>(this.connectListeners);
        }
        final HandlerBase handlerBase = (featureFlags & 0x400000000L) != 0L ? workHandler : mainHandler;
        for (final IConnectListener connectListener : listeners) {
            handlerBase.execute(new Runnable() {
                @Override
                public void run() {
                    connectListener.onScanDevice(device);
                }
            });
        }
    }

    /**
     * Incoming data uses the mask 0x600000000, so either of two bits moves it to the work handler,
     * unlike the single bit used for state and device events. Every listener receives the same
     * array instance.
     */
    private void dispatchCommand(final byte[] rawBytes) {
        List<IConnectListener> listeners;
        synchronized (this.connectListeners) {
            listeners = new ArrayList<>(this.connectListeners);
        }
        final HandlerBase handlerBase = (featureFlags & 0x600000000L) != 0L ? workHandler : mainHandler;
        for (final IConnectListener connectListener : listeners) {
            handlerBase.execute(new Runnable() {
                @Override
                public void run() {
                    connectListener.onCommand_d2a(rawBytes);
                }
            });
        }
    }

    /**
     * Each packet is encoded once and posted to every listener before the next packet, so on one
     * handler the listeners see the packets in reply order.
     */
    private void dispatchPackets(List<FunDoPkt> pkts) {
        List<IConnectListener> listeners;
        synchronized (this.connectListeners) {
            listeners = new ArrayList<>(this.connectListeners);
        }
        final HandlerBase handlerBase = (featureFlags & 0x600000000L) != 0L ? workHandler : mainHandler;
        for (FunDoPkt pkt : pkts) {
            final byte[] rawBytes = pkt.toBytes();
            for (final IConnectListener connectListener : listeners) {
                handlerBase.execute(new Runnable() {
                    @Override
                    public void run() {
                        connectListener.onCommand_d2a(rawBytes);
                    }
                });
            }
        }
    }

    /**
     * Data from a stale connection, or before state 3, is dropped. Only FunDoPkt packets are
     * passed on, as their encoded bytes.
     */
    private synchronized void onPacketReceived(Conn conn, Pkt pkt) {
        if (conn != this.conn) {
            return;
        }
        if (connectState != 3) {
            return;
        }
        if (pkt instanceof FunDoPkt) {
            dispatchCommand(pkt.toBytes());
        }
    }

    /**
     * Applies the same filter as onPacketReceived to a whole reply.
     */
    private synchronized void onPacketsReceived(Conn conn, List<FunDoPkt> pktList) {
        if (conn != this.conn) {
            return;
        }
        if (connectState != 3) {
            return;
        }
        dispatchPackets(pktList);
    }

    /**
     * Resets the capabilities, reports the device, then picks the next step. A device in DFU mode
     * goes straight to state 3 with no bind check or compat query, a connection whose service is
     * ready goes through onConnectionReady, and any other goes directly to queryCompatInfo.
     */
    private synchronized void onConnected(Conn conn, int result) {
        if (conn != this.conn) {
            Log.d(TAG, conn.getBluetoothDevice() + ": we do not connect this devices, maybe disconnected");
            conn.disconnectNow();
            return;
        }
        gpsChipType = 0;
        weatherSupportType = 1;
        supportLongMessagePush = null;
        alarmClockVersion = null;
        watchFaceCompatInfo = null;
        dispatchConnectDevice(conn.getBluetoothDevice());
        if (conn.getBleDevice().isDfuMode()) {
            updateConnectState(result, 3);
            return;
        }
        if (conn.isServiceReady()) {
            onConnectionReady(conn);
        } else {
            queryCompatInfo(conn);
        }
    }

    /**
     * Compares with the address saved by the last queryCompatInfo. clearLastDevice empties that
     * record, so every device then counts as new.
     */
    private void onConnectionReady(Conn conn) {
        String lastAddress = IdStorage.getConnectedAddress(appContext);
        handleBondAuth(conn, conn.isFinished(), conn.getBluetoothDevice().getAddress().equals(lastAddress));
    }

    /**
     * Decides whether to run the bind check. Only a connection that is not finished and matches
     * the saved address skips it. Otherwise BindPkt command 85 is sent and waits up to 15 s. When
     * finished, its one-byte payload is 1 for a known address or when bit 0x1000000 is set, and 0
     * otherwise; when not finished it carries no payload. Example: finished, new address, bit
     * clear sends {0}.
     */
    private void handleBondAuth(final Conn conn, boolean finished, boolean isSameAddress) {
        if (!finished && isSameAddress) {
            queryCompatInfo(conn);
            return;
        }
        boolean forced = (featureFlags & 0x1000000L) != 0L;
        // Equivalent to forced || isSameAddress.
        boolean flag = forced ? forced : isSameAddress;
        execute(conn, Cmd.builder(BindPkt.newBuilder().setCommand(85).setPayload(
                finished ? new byte[]{(byte) (flag ? 1 : 0)} : null))
                .setPersistent(Boolean.TRUE).setTimeoutMs(Long.valueOf(15000L)).setAttempts(Integer.valueOf(0)).setRepeatable(Boolean.FALSE)
                .setListener(new Cmd.SimpleListener() {
                    @Override
                    public void handleSent(Conn sender, Cmd cmd, boolean ack) {
                        // State 5 is set as soon as the request goes out, before any answer
                        // arrives.
                        BluetoothHelper.this.updateConnectState(0, 5);
                    }

                    @Override
                    public void handleDone(Conn sender, Cmd cmd, List<Pkt> pkts) {
                        synchronized (BluetoothHelper.this) {
                            if (BluetoothHelper.this.conn != sender) {
                                return;
                            }
                        }
                        if (!pkts.isEmpty()) {
                            Pkt pkt = pkts.get(0);
                            if (pkt instanceof BindPkt) {
                                FunDoPkt bindPkt = (BindPkt) pkt;
                                // Reply 86 with a first byte of 1 accepts. Any other first byte
                                // refuses, sets state 6 and drops the link. An empty payload,
                                // another reply or no reply packet counts as accepted.
                                if (bindPkt.getCommand() == 86) {
                                    byte[] payload = bindPkt.getPayload();
                                    if (payload.length >= 1) {
                                        if (payload[0] != 1) {
                                            Log.e(TAG, sender.getBluetoothDevice() + ": BOND_AUTH: rejected");
                                            BluetoothHelper.this.updateConnectState(0, 6);
                                            sender.disconnectNow();
                                            return;
                                        }
                                        Log.i(TAG, sender.getBluetoothDevice() + ": BOND_AUTH: accept");
                                        BluetoothHelper.this.queryCompatInfo(sender);
                                        return;
                                    }
                                }
                            }
                        }
                        Log.i(TAG, sender.getBluetoothDevice() + ": BOND_AUTH: default accept");
                        BluetoothHelper.this.queryCompatInfo(sender);
                    }

                    @Override
                    public void handleFailure(@Nullable Conn sender, Cmd cmd, Throwable error) {
                        synchronized (BluetoothHelper.this) {
                            if (BluetoothHelper.this.conn != sender) {
                                return;
                            }
                        }
                        Boolean continueConnect;
                        String meta;
                        // Cancellation, timeout and unknown errors still accept. An IOException
                        // whose message is disconnected or not connected yet ends here with
                        // nothing more to do, and any other IOException disconnects.
                        if (error instanceof OperationCanceledException) {
                            meta = "BOND_AUTH: canceled, default accept";
                            continueConnect = Boolean.TRUE;
                        } else if (error instanceof TimeoutException) {
                            meta = "BOND_AUTH: timeout, default accept";
                            continueConnect = Boolean.TRUE;
                        } else if (error instanceof IOException) {
                            String errorMsg = error.getMessage();
                            if (!"disconnected".equals(errorMsg) && !"not connected yet".equals(errorMsg)) {
                                continueConnect = Boolean.FALSE;
                            } else {
                                // already disconnected: nothing more to do
                                continueConnect = null;
                            }
                            meta = "BOND_AUTH: onFailure: " + ParseUtils.describeThrowable(error);
                        } else {
                            continueConnect = Boolean.TRUE;
                            meta = "BOND_AUTH: onFailure: " + ParseUtils.describeThrowable(error);
                        }
                        Log.w(TAG, conn.getBluetoothDevice() + ": " + meta);
                        if (continueConnect == null) {
                            return;
                        }
                        if (continueConnect) {
                            BluetoothHelper.this.queryCompatInfo(conn);
                        } else {
                            conn.disconnectNow();
                        }
                    }
                }));
    }

    /**
     * Status 4 is reported as result -2, and any other status passes its result through. Stale
     * connections are just closed. The selection survives, so connect() with the same device later
     * takes the same-device branch.
     */
    private synchronized void onConnectionLost(Conn conn, int status, int result) {
        Conn current = this.conn;
        if (conn != current) {
            conn.closeGatt();
            return;
        }
        int finalResult = status == 4 ? -2 : result;
        current.closeGatt();
        this.conn = null;
        this.connectedDevice = null;
        updateConnectState(finalResult, 4);
    }

    /**
     * Creates a Conn only when none exists, so a reconnect to the same device reuses the old
     * object. The start is delayed until 300 ms after the last scan stop: stopped at 10,000 and
     * now 10,120 gives 180 ms, while at 10,400 the remainder is negative and the delay is 0. The
     * task starts only if this Conn is still current when it runs.
     */
    private void connectGatt(BluetoothLeDevice device) {
        Conn current = conn;
        long noDelay = 0L;
        if (current == null) {
            conn = new Conn(appContext, device, workHandler, connListener, (featureFlags & 0x10000L) != 0L);
        }
        // keep a short gap after the last scan was stopped
        long remaining = lastScanStopTime + 300L - SystemClock.elapsedRealtime();
        long delay = remaining >= 0L ? remaining : noDelay;
        final Conn target = conn;
        workHandler.executeDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (BluetoothHelper.this) {
                    if (target != BluetoothHelper.this.conn) {
                        return;
                    }
                }
                target.startConnect();
            }
        }, delay);
    }

    /**
     * Selects and connects a device. Returns false for null or an unsupported type, a missing or
     * disabled adapter, or a link already connecting. Returns true when already connected or when
     * an attempt was started. A new device tears down the old connection, clears the saved
     * capabilities and removes the previous device's LE-category bond if bonded. State 2 is set
     * and dispatched directly, so listeners hear it even if the state was already 2.
     */
    synchronized boolean connect(BluetoothLeDevice device, @Nullable Boolean shouldPairBeforeConnectGatt,
                                 boolean encryptIfSupported, boolean boundAuthIfSupported) {
        if (device == null) {
            Log.e(TAG, "connect: BluetoothLeDevice unspecified");
            return false;
        }
        String typeName = KCTBluetoothManager.deviceTypeToString(device.getDeviceType());
        Log.i(TAG, "connect(" + device.getDevice() + "(deviceType=" + typeName + "=" + device.getDeviceCategory() + "|"
                + device.getDeviceMode() + "), shouldPairBeforeConnectGatt=" + shouldPairBeforeConnectGatt
                + ", encryptIfSupported=" + encryptIfSupported + ", boundAuthIfSupported=" + boundAuthIfSupported + ")");
        // A null type name or device type 0 is treated as unsupported.
        if (typeName != null && device.getDeviceType() != 0) {
            if (shouldPairBeforeConnectGatt != null) {
                device.setPairBeforeConnectGatt(shouldPairBeforeConnectGatt);
            }
            device.setFlagH(encryptIfSupported);
            device.setFlagI(boundAuthIfSupported);
            BluetoothAdapter adapter = bluetoothAdapter;
            if (adapter == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                return false;
            }
            if (!adapter.isEnabled()) {
                Log.w(TAG, "BluetoothAdapter is not enable");
                return false;
            }
            BluetoothLeDevice selected = this.selectedDevice;
            boolean deviceChanged;
            if (selected != null) {
                // Same device and type: only the checks for a running link apply, and the existing
                // connection and capabilities are kept.
                if (selected.equals(device) && this.selectedDevice.getDeviceType() == device.getDeviceType()) {
                    if (connectedDevice != null) {
                        int state = connectState;
                        if (state == 2) {
                            Log.i(TAG, "connect: " + device.getDevice() + ": already in connecting");
                            return false;
                        }
                        if (state == 3) {
                            Log.i(TAG, "connect: " + device.getDevice() + ": already connected");
                            return true;
                        }
                    }
                    this.targetDevice = device;
                    this.selectedDevice = device;
                    connectedDevice = device;
                    deviceChanged = false;
                } else {
                    BluetoothLeDevice previous = this.selectedDevice;
                    this.targetDevice = device;
                    this.selectedDevice = device;
                    connectedDevice = device;
                    Conn current = conn;
                    if (current != null) {
                        conn = null;
                        current.disconnectNow();
                        current.closeDelayed(100L);
                    }
                    resetDeviceInfo();
                    if (previous.isKctLeCategory() && previous.getDevice().getBondState() == BluetoothDevice.BOND_BONDED) {
                        PairUtil.removeBond(previous.getDevice());
                    }
                    deviceChanged = true;
                }
            } else {
                this.targetDevice = device;
                this.selectedDevice = device;
                connectedDevice = device;
                resetDeviceInfo();
                deviceChanged = true;
            }
            connectState = 2;
            dispatchConnectState(0, 2);
            // MTK-category devices use WearableManager, so any GATT connection is dropped. On a
            // device change the old wearable link is disconnected. If WearableManager was in state
            // 2 or 3, read before that disconnect, the method returns without scheduling;
            // handleConnectChange schedules the steps later when a different device reports a
            // state other than 2, 3 or 6.
            if (connectedDevice.isMtkCategory()) {
                Conn current = conn;
                if (current != null) {
                    conn = null;
                    current.disconnectNow();
                    current.closeDelayed(100L);
                }
                int wearableState = WearableManager.getInstance().getConnectState();
                if (deviceChanged) {
                    disconnectWearable();
                    if (wearableState == 2 || wearableState == 3) {
                        return true;
                    }
                }
                scheduleSwitchMode();
                scheduleSetRemoteDevice();
                scheduleConnect();
                return true;
            }
            // All other devices connect over GATT.
            connectGatt(device);
            return true;
        }
        Log.e(TAG, "deviceType not supported");
        return false;
    }

    /**
     * Wraps the callback so its result is posted to the main handler; a null callback is allowed
     * and receives nothing. withDeviceState then calls SwitchWatchFaceListener with the link
     * state.
     */
    void watchFaceSetMode(int id, final Consumer<Boolean> callback) {
        final HandlerBase handler = mainHandler;
        final Consumer<Boolean> uiCallback = new Consumer<Boolean>() {
            @Override
            public void accept(final Boolean aBoolean) {
                if (callback != null) {
                    handler.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.accept(aBoolean);
                        }
                    });
                }
            }
        };
        withDeviceState(new SwitchWatchFaceListener(this, uiCallback, id));
    }

    /**
     * Same wrapping as watchFaceSetMode; withDeviceState then calls DeleteWatchFaceListener with
     * the link state.
     */
    void watchFaceRequest(int id, final Consumer<Boolean> callback) {
        final HandlerBase handler = mainHandler;
        final Consumer<Boolean> uiCallback = new Consumer<Boolean>() {
            @Override
            public void accept(final Boolean aBoolean) {
                if (callback != null) {
                    handler.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.accept(aBoolean);
                        }
                    });
                }
            }
        };
        withDeviceState(new DeleteWatchFaceListener(this, uiCallback, id));
    }

    /**
     * Devices of any type other than 1 report success at once. Type 1 needs a GATT connection and
     * succeeds only when the device answers status 1.
     */
    void watchFaceDeleteBackground(final Consumer<Boolean> callback) {
        final HandlerBase handler = mainHandler;
        final Consumer<Boolean> uiCallback = new Consumer<Boolean>() {
            @Override
            public void accept(final Boolean aBoolean) {
                if (callback != null) {
                    handler.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.accept(aBoolean);
                        }
                    });
                }
            }
        };

        withDeviceState(new DeviceStateCallback() {
            @Override
            public void onDeviceReady(@NonNull BluetoothLeDevice device, @Nullable Conn conn) {
                if (device.getDeviceType() != 1) {
                    uiCallback.accept(Boolean.TRUE);
                    return;
                }
                if (conn == null) {
                    uiCallback.accept(Boolean.FALSE);
                    return;
                }
                FunDo.with(this)
                        .customClockDialDeleteBackground()
                        .on(conn)
                        .callbackOnMainThread(Boolean.FALSE)
                        .enqueue(new Callback<Integer>() {
                            @Override
                            public void onDone(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd, @NonNull List<Pkt> pkts, @Nullable Integer status) {
                                Log.v(TAG, "watchFaceDeleteBackground: customClockDialDeleteBackground: onDone: " + status);
                                if (status != null && status.intValue() == 1) {
                                    uiCallback.accept(Boolean.TRUE);
                                    return;
                                }
                                uiCallback.accept(Boolean.FALSE);
                            }

                            @Override
                            public void onFailure(@NonNull BluetoothLeDevice target, @Nullable Conn sender, @NonNull Cmd cmd, @NonNull Throwable error) {
                                Log.w(TAG, "watchFaceDeleteBackground: customClockDialDeleteBackground: onFailure: " + ParseUtils.describeThrowable(error));
                                uiCallback.accept(Boolean.FALSE);
                            }

                            @Override
                            public void onUnsupported(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd, @NonNull List<Pkt> pkts) {
                                Log.w(TAG, "watchFaceDeleteBackground: customClockDialDeleteBackground: onUnsupported");
                                uiCallback.accept(Boolean.FALSE);
                            }
                        });
            }

            @Override
            public void onDeviceUnavailable(@Nullable BluetoothLeDevice device) {
                if (device == null) {
                    Log.w(TAG, "watchFaceDeleteBackground: not connect any device");
                } else {
                    Log.w(TAG, "watchFaceDeleteBackground: not yet connected");
                }
                uiCallback.accept(Boolean.FALSE);
            }
        });
    }

    /**
     * Type 0 returns null, and type 3 uses the socket download. Other types fetch over HTTP:
     * without an appKey the fallback credentials are used, while a key without a secret throws.
     * The JSON data field holds a second URL whose bytes are returned. An empty reply or field
     * throws, and a JSON error is reported as server error.
     */
    byte[] getAgpsData(int gpsChipType, @Nullable Location location) throws Exception {
        if (gpsChipType == 0) {
            return null;
        }
        if (gpsChipType == 3) {
            return fetchAgpsData(location);
        }
        String appKey = this.appKey;
        String appSecret = this.appSecret;
        if (TextUtils.isEmpty(appKey)) {
            appKey = DEFAULT_APP_KEY;
            appSecret = DEFAULT_APP_SECRET;
        } else if (TextUtils.isEmpty(appSecret)) {
            Log.e(TAG, "getAGPS_data: no appSecret)");
            throw new IllegalStateException("No appSecret. Please init with appKey and appSecret");
        }
        String result = HttpDownloader.fetchString(RequestBuilder2.getInstance(appContext).buildUrl(appKey, appSecret, gpsChipType));
        if (TextUtils.isEmpty(result)) {
            throw new Exception("no AGPS data found");
        }
        String data;
        try {
            data = JsonHelper.getDataString(result);
            if (TextUtils.isEmpty(data)) {
                throw new Exception("there is no AGPS data");
            }
        } catch (JSONException e) {
            throw new Exception("server error");
        }
        return HttpDownloader.fetchBytes(data);
    }

    /**
     * Builds a one-line request, opens a socket and returns every byte read, status lines
     * included; any failure gives null. Coordinates are truncated toward zero to three decimals,
     * longitude first: latitude 31.23456 and longitude 121.47389 give
     * mode=gps&ast_pos=121.473,31.234. A missing location, or either coordinate within 1e-6 of
     * zero, sends just the line ending.
     */
    byte[] fetchAgpsData(@Nullable Location location) {
        String request = location != null && Math.abs(location.getLatitude()) > 1e-6
                && Math.abs(location.getLongitude()) > 1e-6
                ? String.format(Locale.ENGLISH, "mode=gps&ast_pos=%.3f,%.3f\r\n",
                Double.valueOf((int) (location.getLongitude() * 1000.0) / 1000.0),
                Double.valueOf((int) (location.getLatitude() * 1000.0) / 1000.0)) : "\r\n";
        // The settings agnss.host and agnss.port point it elsewhere.
        try (Socket socket = new Socket(System.getProperty("agnss.host", "agnss.techtotop.com"), Integer.getInteger("agnss.port", 9999))) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8192);
            try (OutputStream socketOutputStream = socket.getOutputStream()) {
                try (BufferedInputStream socketInputStream = new BufferedInputStream(socket.getInputStream())) {
                    socketOutputStream.write(request.getBytes("UTF-8"));
                    // The status lines are read until "Data Length:", which tells how many more bytes follow
                    StringBuilder statusLine = new StringBuilder();
                    // -1 until the Data Length line is parsed; from then on count includes that
                    // line's own newline.
                    long dataLength = -1L;
                    long count = 0L;
                    while (true) {
                        int tmp = socketInputStream.read();
                        if (tmp == -1) {
                            break;
                        }
                        outputStream.write(tmp);
                        if (statusLine != null) {
                            if (tmp == '\n') {
                                int index = statusLine.indexOf("Data Length:");
                                if (index >= 0) {
                                    String dataLengthText = statusLine.substring(index + "Data Length:".length()).trim();
                                    try {
                                        // The stated length plus 12. Example: Data Length: 100
                                        // gives 112, so reading stops after the newline and 111
                                        // more bytes. An unparsable value leaves -1, and because
                                        // status parsing stops either way, the read then runs to
                                        // end of stream.
                                        dataLength = Long.parseLong(dataLengthText) + 12L;
                                    } catch (Throwable ignored) {
                                    }
                                    statusLine = null;
                                } else {
                                    statusLine.setLength(0);
                                }
                            } else {
                                statusLine.append((char) tmp);
                            }
                        }
                        // Until a length is known, bytes are only collected.
                        if (dataLength <= 0L) {
                            continue;
                        }
                        count += 1L;
                        if (count >= dataLength) {
                            break;
                        }
                    }
                    return outputStream.toByteArray();
                }
            }
        } catch (Throwable error) {
            Log.w(TAG, "getAGPS_data: download GPSChipType=3: doanload A-GNSS data failed: " + error, error);
            return null;
        }
    }

    /**
     * A null device counts as already unpaired.
     */
    boolean unpairDevice(final BluetoothDevice device) {
        if (device == null) {
            return true;
        }
        return PairUtil.removeBond(device);
    }

    /**
     * Creates the HID helper lazily under the lock. If removing the bond fails and HID connect is
     * allowed, the result of the HID disconnect is returned instead.
     */
    @Deprecated
    boolean unpairOrFallback(final BluetoothDevice device) {
        if (device == null) {
            return true;
        }
        synchronized (this) {
            if (pairHelper == null) {
                pairHelper = new HidHelper(appContext);
            }
        }
        boolean unPaired = PairUtil.removeBond(device);
        return !unPaired && isHidConnectSupported() ? pairHelper.disconnect(device) : unPaired;
    }

    /**
     * Creates a bond only if the helper reports none. When HID connect is allowed, the bonding
     * result is discarded and the HID connect result is returned.
     */
    @Deprecated
    boolean pairDevice(final BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        synchronized (this) {
            if (pairHelper == null) {
                pairHelper = new HidHelper(appContext);
            }
        }
        boolean paired = !pairHelper.isPaired(device) ? PairUtil.createBond(device) : true;
        return isHidConnectSupported() ? pairHelper.connect(device) : paired;
    }

    /**
     * Tears down in order: the wearable link and the MTK controllers, the HID helper, then
     * disconnect(null, true), which clears the selection and can dispatch state 4 to the listeners
     * still registered. Next each listener is removed, which unregisters the state receiver when
     * the last one goes, and finally the DFU listener.
     */
    void release() {
        disconnectWearable();
        WearableManager.getInstance().removeController(DataSyncController.getInstance(appContext));
        WearableManager.getInstance().removeController(ExcdController.getInstance(mtkController));
        WearableManager.getInstance().unregisterWearableListener(wearableListener);
        synchronized (this) {
            HidHelper helper = this.pairHelper;
            if (helper != null) {
                helper.release();
                this.pairHelper = null;
            }
        }
        disconnect(null, true);

        List<IConnectListener> listeners;
        synchronized (this.connectListeners) {
            listeners = new ArrayList<>(this.connectListeners);
        }
        for (IConnectListener connectListener : listeners) {
            removeConnectListener(connectListener);
        }
        unregisterDfuListener();
    }

    /**
     * Adding the same listener twice has no effect. The first listener also registers a receiver
     * for adapter state changes on the app context.
     */
    void addConnectListener(@NonNull IConnectListener listener) {
        synchronized (connectListeners) {
            if (!connectListeners.contains(listener)) {
                connectListeners.add(listener);
            }
            if (!connectListeners.isEmpty() && connectivityReceiver == null) {
                connectivityReceiver = new BluetoothStateReceiver(appContext, this);
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
                appContext.registerReceiver(connectivityReceiver, filter);
            }
        }
    }

    /**
     * Removing the last listener unregisters that receiver; removing an unknown listener changes
     * nothing else.
     */
    void removeConnectListener(@NonNull IConnectListener listener) {
        synchronized (connectListeners) {
            connectListeners.remove(listener);
            if (connectListeners.isEmpty()) {
                BluetoothStateReceiver receiver = this.connectivityReceiver;
                if (receiver != null) {
                    appContext.unregisterReceiver(receiver);
                    this.connectivityReceiver = null;
                }
            }
        }
    }

    /**
     * Receives WearableManager events for MTK-category links and maps them onto connectState.
     */
    private final WearableListener wearableListener = new WearableListener() {
        @Override
        public void onDeviceScan(BluetoothDevice device) {
        }

        @Override
        public void onConnectChange(final int oldState, final int newState) {
            // The remote device is read on the calling thread, then the change is handled on the
            // work handler under the instance lock.
            final BluetoothDevice device = WearableManager.getInstance().getRemoteDevice();
            Log.i(TAG, "WearableListener: onConnectChange: device: " + device +
                    " oldState: " + stateName(oldState) + "(" + oldState +
                    "), newState: " + stateName(newState) + "(" + newState + ")");
            BluetoothHelper.this.workHandler.execute(new Runnable() {
                @Override
                public void run() {
                    handleConnectChange(device, oldState, newState);
                }
            });
        }

        @Override
        public void onDeviceChange(BluetoothDevice device) {
            Log.i(TAG, "WearableListener: onDeviceChange: " + device);
            if (device != null) {
                // Reports device changes straight away, without the lock or a hop to the work
                // handler.
                BluetoothHelper.this.dispatchConnectDevice(device);
            }
        }

        @Override
        public void onModeSwitch(int mode) {
            Log.i(TAG, "WearableListener: onModeSwitch: " + modeName(mode) + "(" + mode + ")");
        }

        // Three guards run first. With no device wanted, or a non-MTK device selected, an incoming
        // state 1, 2 or 3 disconnects the wearable. With a different remote device, states 2 and 3
        // disconnect it, 6 is ignored, and other states schedule the switch-set-connect sequence.
        // Only for the right device is newState mapped onto connectState, by writing the field
        // directly and dispatching only real changes. Example: 3 to 5 turns connectState 3 into 4,
        // tells ExcdController the host is gone, and dispatches.
        private void handleConnectChange(@Nullable BluetoothDevice device, int oldState, int newState) {
            synchronized (BluetoothHelper.this) {
                BluetoothLeDevice current = BluetoothHelper.this.connectedDevice;
                boolean dispatch = true;
                if (current == null) {
                    if (newState != 1 && newState != 2 && newState != 3) {
                        Log.i(TAG, "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) +
                                ": disconnected!");
                    } else {
                        Log.i(TAG, "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) +
                                ": disconnected! WearableManager.getInstance().disconnect()");
                        BluetoothHelper.this.disconnectWearable();
                    }
                    return;
                }
                if (!BluetoothHelper.this.connectedDevice.isMtkCategory()) {
                    if (newState != 1 && newState != 2 && newState != 3) {
                        Log.i(TAG, "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) +
                                ": device type changed!");
                    } else {
                        Log.i(TAG, "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) +
                                ": device type changed! WearableManager.getInstance().disconnect()");
                        BluetoothHelper.this.disconnectWearable();
                    }
                    return;
                }
                if (!BluetoothHelper.this.connectedDevice.getDevice().equals(device)) {
                    if (newState != 2 && newState != 3) {
                        if (newState != 6) {
                            Log.i(TAG, "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) +
                                    ": device changed! try connect correct device");
                            BluetoothHelper.this.scheduleSwitchMode();
                            BluetoothHelper.this.scheduleSetRemoteDevice();
                            BluetoothHelper.this.scheduleConnect();
                        } else {
                            Log.i(TAG, "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) +
                                    ": device changed!");
                        }
                    } else {
                        Log.i(TAG, "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) +
                                ": device changed! WearableManager.getInstance().disconnect()");
                        BluetoothHelper.this.disconnectWearable();
                    }
                    return;
                }
                int result = 0;
                switch (newState) {
                    case 0:
                        if (BluetoothHelper.this.connectState != 0) {
                            BluetoothHelper.this.connectState = 0;
                            break;
                        }
                        dispatch = false;
                        break;
                    case 1:
                        // Listen after connecting, connected or disconnecting means the link
                        // ended; listen from any other state is ignored.
                        if (oldState != 2 && oldState != 3 && oldState != 6) {
                            dispatch = false;
                            break;
                        }
                        if (BluetoothHelper.this.connectState != 4) {
                            BluetoothHelper.this.connectState = 4;
                        } else {
                            dispatch = false;
                        }
                        // The controller is told about the disconnect even when connectState was
                        // already 4.
                        ExcdController.getInstance(BluetoothHelper.this.mtkController).onHostDisconnected();
                        break;
                    case 2:
                        if (BluetoothHelper.this.connectState != 2) {
                            BluetoothHelper.this.connectState = 2;
                            break;
                        }
                        dispatch = false;
                        break;
                    case 3:
                        if (BluetoothHelper.this.connectState != 3) {
                            BluetoothHelper.this.connectState = 3;
                            // The device is saved only on the change into 3, but the controller
                            // hears about the connection every time.
                            IdStorage.saveConnectedDevice(BluetoothHelper.this.appContext, BluetoothHelper.this.connectedDevice.getDevice());
                        } else {
                            dispatch = false;
                        }
                        ExcdController.getInstance(BluetoothHelper.this.mtkController).onHostConnected();
                        break;
                    case 4:
                    case 5:
                        if (BluetoothHelper.this.connectState != 4) {
                            BluetoothHelper.this.connectState = 4;
                        } else {
                            dispatch = false;
                        }
                        ExcdController.getInstance(BluetoothHelper.this.mtkController).onHostDisconnected();
                        break;
                    case 6:
                        if (BluetoothHelper.this.connectState != 4) {
                            BluetoothHelper.this.connectState = 4;
                            break;
                        }
                        dispatch = false;
                        break;
                    default:
                        dispatch = false;
                        break;
                }
                Log.i(TAG, "WearableListener: onConnectChange: " + stateName(oldState) + " --> " + stateName(newState) +
                        ": state: " + KCTBluetoothManager.stateToString(BluetoothHelper.this.connectState) + ", dispatch: " + dispatch);
                if (dispatch) {
                    // -100: connection lost because Bluetooth was turned off
                    int finalResult = BluetoothHelper.this.connectState == 4 && !BluetoothHelper.this.bluetoothAdapter.isEnabled() ? -100 : result;
                    BluetoothHelper.this.dispatchConnectState(finalResult, BluetoothHelper.this.connectState);
                }
            }
        }

        // Log labels for WearableManager states; the mapping in handleConnectChange uses the same
        // numbers.
        private String stateName(int state) {
            switch (state) {
                case 0:
                    return "STATE_NONE";
                case 1:
                    return "STATE_LISTEN";
                case 2:
                    return "STATE_CONNECTING";
                case 3:
                    return "STATE_CONNECTED";
                case 4:
                    return "STATE_CONNECT_FAIL";
                case 5:
                    return "STATE_CONNECT_LOST";
                case 6:
                    return "STATE_DISCONNECTING";
                default:
                    return "STATE_unknown";
            }
        }

        private String modeName(int mode) {
            if (mode != 0) {
                if (mode != 1) {
                    return "MODE_unknown";
                }
                return "MODE_DOGP";
            }
            return "MODE_SPP";
        }
    };

    /**
     * Reports the current watch face. Type 1 devices ask customClockDialGetStatus and hand its
     * dial id and background flag straight to callback, without the main-thread wrapper used on
     * the other paths. MTK-category and other devices, and missing links, get an empty
     * WatchFaceStatus on the main handler.
     */
    void watchFaceGetStatus(final Consumer<WatchFaceStatus> callback) {
        final HandlerBase handler = mainHandler;
        final Consumer<WatchFaceStatus> uiCallback = new Consumer<WatchFaceStatus>() {
            @Override
            public void accept(final WatchFaceStatus watchFaceStatus) {
                if (callback != null) {
                    handler.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.accept(watchFaceStatus);
                        }
                    });
                }
            }
        };

        withDeviceState(new DeviceStateCallback() {
            @Override
            public void onDeviceReady(@NonNull BluetoothLeDevice device, @Nullable Conn conn) {
                if (device.getDeviceType() == 1) {
                    BluetoothHelper.this.customClockDialGetStatus(new Consumer<CustomClockDialStatus>() {
                        @Override
                        public void accept(CustomClockDialStatus status) {
                            if (callback != null) {
                                callback.accept(new WatchFaceStatus(status.dialId, status.supportChangeBackground));
                            }
                        }
                    });
                } else if (device.isMtkCategory()) {
                    uiCallback.accept(new WatchFaceStatus());
                } else {
                    Log.w(TAG, "watchFaceGetStatus: this device not supported this operation");
                    uiCallback.accept(new WatchFaceStatus());
                }
            }

            @Override
            public void onDeviceUnavailable(@Nullable BluetoothLeDevice device) {
                if (device == null) {
                    Log.w(TAG, "watchFaceGetCompatInfo: not connect any device");
                } else {
                    Log.w(TAG, "watchFaceGetCompatInfo: not yet connected");
                }
                uiCallback.accept(new WatchFaceStatus());
            }
        });
    }

    /**
     * Every result, failures included, is first stored as watchFaceCompatInfo for
     * getWatchFaceSlots and then posted to callback. A cached value is delivered before a fresh
     * query starts, so callback can run twice. Type 1 devices ask for firmware info and then dial
     * compat info: a failed step gives code -1, while a dial query that is unsupported or answers
     * nothing keeps the platform code. MTK-category devices ask ExcdController.
     */
    void watchFaceGetCompatInfo(final Consumer<WatchFaceCompatInfo> callback) {
        final HandlerBase handler = mainHandler;
        final Consumer<WatchFaceCompatInfo> uiCallback = new Consumer<WatchFaceCompatInfo>() {
            @Override
            public void accept(final WatchFaceCompatInfo info) {
                synchronized (WatchFaceCompatInfo.class) {
                    BluetoothHelper.this.watchFaceCompatInfo = info;
                }
                if (callback != null) {
                    handler.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.accept(info);
                        }
                    });
                }
            }
        };

        withDeviceState(new DeviceStateCallback() {
            @Override
            public void onDeviceReady(@NonNull BluetoothLeDevice device, @Nullable final Conn conn) {
                WatchFaceCompatInfo cache;
                synchronized (WatchFaceCompatInfo.class) {
                    cache = BluetoothHelper.this.watchFaceCompatInfo;
                }
                if (cache != null) {
                    uiCallback.accept(cache);
                }
                if (device.getDeviceType() == 1) {
                    if (conn == null) {
                        onDeviceUnavailable(device);
                        return;
                    }
                    FunDo.with(this).getFirmwareInfo().on(conn).callbackOnMainThread(Boolean.FALSE)
                            .enqueue(new Callback<FirmwareInfo>() {
                                @Override
                                public void onDone(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd,
                                                   @NonNull List<Pkt> pkts, @Nullable FirmwareInfo firmwareInfo) {
                                    Log.v(TAG, "watchFaceGetCompatInfo: getFirmwareInfo: " + firmwareInfo);
                                    if (firmwareInfo != null) {
                                        queryDialCompatInfo(firmwareInfo);
                                        return;
                                    }
                                    Log.w(TAG, "watchFaceGetCompatInfo: getFirmwareInfo: device invalid response");
                                    uiCallback.accept(new WatchFaceCompatInfo(-1));
                                }

                                @Override
                                public void onFailure(@NonNull BluetoothLeDevice target, @Nullable Conn sender,
                                                      @NonNull Cmd cmd, @NonNull Throwable error) {
                                    Log.w(TAG, "watchFaceGetCompatInfo: getFirmwareInfo: onFailure: " + ParseUtils.describeThrowable(error));
                                    uiCallback.accept(new WatchFaceCompatInfo(-1));
                                }

                                @Override
                                public void onUnsupported(@NonNull BluetoothLeDevice target, @NonNull Conn sender,
                                                          @NonNull Cmd cmd, @NonNull List<Pkt> pkts) {
                                    Log.w(TAG, "watchFaceGetCompatInfo: getFirmwareInfo: onUnsupported");
                                    uiCallback.accept(new WatchFaceCompatInfo(-1));
                                }

                                private void queryDialCompatInfo(final FirmwareInfo firmwareInfo) {
                                    FunDo.with(BluetoothHelper.this).customClockDialGetCompatInfo().on(conn)
                                            .callbackOnMainThread(Boolean.FALSE)
                                            .enqueue(new Callback<CustomClockDial.DialCompatInfo>() {
                                                @Override
                                                public void onDone(@NonNull BluetoothLeDevice target, @NonNull Conn sender,
                                                                   @NonNull Cmd cmd, @NonNull List<Pkt> pkts,
                                                                   @Nullable CustomClockDial.DialCompatInfo dialCompatInfo) {
                                                    Log.v(TAG, "watchFaceGetCompatInfo: customClockDialGetCompatInfo: " + dialCompatInfo);
                                                    if (dialCompatInfo != null) {
                                                        uiCallback.accept(new WatchFaceCompatInfo(firmwareInfo.platformCode, true, dialCompatInfo.lcdW,
                                                                dialCompatInfo.lcdH, null, dialCompatInfo.feature,
                                                                dialCompatInfo.theSpaceInFeatureIsRemainingNotTotal));
                                                        return;
                                                    }
                                                    Log.w(TAG, "watchFaceGetCompatInfo: customClockDialGetCompatInfo: device invalid response");
                                                    uiCallback.accept(new WatchFaceCompatInfo(firmwareInfo.platformCode));
                                                }

                                                @Override
                                                public void onFailure(@NonNull BluetoothLeDevice target, @Nullable Conn sender,
                                                                      @NonNull Cmd cmd, @NonNull Throwable error) {
                                                    Log.w(TAG, "watchFaceGetCompatInfo: customClockDialGetCompatInfo: onFailure: "
                                                            + ParseUtils.describeThrowable(error));
                                                    uiCallback.accept(new WatchFaceCompatInfo(-1));
                                                }

                                                @Override
                                                public void onUnsupported(@NonNull BluetoothLeDevice target, @NonNull Conn sender,
                                                                          @NonNull Cmd cmd, @NonNull List<Pkt> pkts) {
                                                    Log.w(TAG, "watchFaceGetCompatInfo: customClockDialGetCompatInfo: onUnsupported");
                                                    uiCallback.accept(new WatchFaceCompatInfo(firmwareInfo.platformCode));
                                                }
                                            });
                                }
                            });
                } else if (device.isMtkCategory()) {
                    ExcdController.getInstance(BluetoothHelper.this.mtkController).requestWatchFaceCompatInfo(new Consumer<WatchFaceCompatInfo>() {
                        @Override
                        public void accept(WatchFaceCompatInfo info) {
                            uiCallback.accept(info);
                        }
                    });
                } else {
                    Log.w(TAG, "watchFaceGetCompatInfo: this device not supported this operation");
                    uiCallback.accept(new WatchFaceCompatInfo(-1));
                }
            }

            @Override
            public void onDeviceUnavailable(@Nullable BluetoothLeDevice device) {
                if (device == null) {
                    Log.w(TAG, "watchFaceGetCompatInfo: not connect any device");
                } else {
                    Log.w(TAG, "watchFaceGetCompatInfo: not yet connected");
                }
                uiCallback.accept(new WatchFaceCompatInfo(-1));
            }
        });
    }

    /**
     * Result of withDeviceState: exactly one method is called, synchronously, outside the instance
     * lock.
     */
    interface DeviceStateCallback {
        void onDeviceUnavailable(@Nullable BluetoothLeDevice device);

        void onDeviceReady(@NonNull BluetoothLeDevice device, @Nullable Conn conn);
    }

    /**
     * Takes device, state and connection under the lock. Ready means a wanted device in state 3.
     * conn can still be null, as it is after connect() drops the GATT link for MTK-category
     * devices. The unavailable case passes the wanted device, or null if there is none.
     */
    private void withDeviceState(final DeviceStateCallback callback) {
        BluetoothLeDevice device;
        boolean ready;
        Conn current;
        synchronized (this) {
            device = this.connectedDevice;
            if (device != null && connectState == 3) {
                ready = true;
                current = this.conn;
            } else {
                ready = false;
                current = null;
            }
        }
        if (ready) {
            callback.onDeviceReady(device, current);
        } else {
            callback.onDeviceUnavailable(device);
        }
    }

    /**
     * Works from selectedDevice, so it can run while a chosen device is not linked and then end as
     * not yet connected. Results go through EnsureStatusRunnable with resultHolder, which stays
     * null unless the device answers and supports custom dials. The dial id keeps only its low 31
     * bits, and background change is allowed only for ids of 65536 and above: 70000 with support
     * gives (70000, true), while 100 gives (100, false).
     */
    @Deprecated
    void customClockDialGetStatus(final Consumer<CustomClockDialStatus> callback) {
        final CustomClockDialStatus[] resultHolder = {null};
        HandlerMain<BluetoothHelper> handler = mainHandler;
        final Runnable finallyRunner = new EnsureStatusRunnable(this, callback, resultHolder, handler);
        synchronized (this) {
            BluetoothLeDevice device = this.selectedDevice;
            if (device == null) {
                Log.w(TAG, "customClockDialGetStatus: not connect any device");
            } else if (device.getDeviceType() != 1) {
                Log.w(TAG, "customClockDialGetStatus: this device not supported this operation");
            } else {
                if (connectState == 3) {
                    Conn current = conn;
                    if (current != null) {
                        FunDo.with(this)
                                .customClockDialGetStatus()
                                .on(current)
                                .callbackOnMainThread(Boolean.FALSE)
                                .enqueue(new Callback<CustomClockDial.Status>() {
                                    @Override
                                    public void onDone(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd, @NonNull List<Pkt> pkts, @Nullable CustomClockDial.Status value) {
                                        Log.v(TAG, "customClockDialGetStatus: customClockDialGetStatus: " + value);
                                        if (value == null) {
                                            Log.w(TAG, "customClockDialGetStatus: customClockDialGetStatus: device invalid response");
                                        } else if (!value.supportCustom) {
                                            Log.i(TAG, "customClockDialGetStatus: customClockDialGetStatus: device not supportCustom");
                                        } else {
                                            boolean supportChangeBackground = value.supportChangeBackground;
                                            int currentDialId = value.currentDialId;
                                            // only custom dials (id >= 0x10000) can change their background
                                            boolean changeBackground = currentDialId < 65536 ? false : supportChangeBackground;
                                            resultHolder[0] = new CustomClockDialStatus(currentDialId & 0x7FFFFFFF, changeBackground);
                                        }
                                        finallyRunner.run();
                                    }

                                    @Override
                                    public void onFailure(@NonNull BluetoothLeDevice target, @Nullable Conn sender, @NonNull Cmd cmd, @NonNull Throwable error) {
                                        Log.w(TAG, "customClockDialGetStatus: customClockDialGetStatus: onFailure: " + ParseUtils.describeThrowable(error));
                                        finallyRunner.run();
                                    }

                                    @Override
                                    public void onUnsupported(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd, @NonNull List<Pkt> pkts) {
                                        Log.w(TAG, "customClockDialGetStatus: customClockDialGetStatus: onUnsupported");
                                        finallyRunner.run();
                                    }
                                });
                        return;
                    }
                }
                Log.w(TAG, "customClockDialGetStatus: not yet connected");
            }
            // The early exit paths run finallyRunner here while still holding the instance lock.
            finallyRunner.run();
        }
    }

    /**
     * Merges concurrent requests. The first caller creates compatInfoCache with an empty slot and
     * starts the query chain, and callers arriving while the slot is empty only register and wait.
     * finish stores a result, or clears the cache on failure, and runs finallyRunner. That hands
     * the result to every waiting callback on the main handler and clears both the cache and the
     * list. A caller that finds a filled slot gets that result at once.
     */
    @Deprecated
    void customClockDialGetCompatInfo(Consumer<CustomClockDialCompatInfo> callback) {
        final CustomClockDialCompatInfo[] resultHolder = {null};
        final HandlerBase handler = mainHandler;
        final Runnable finallyRunner = new Runnable() {
            @Override
            public void run() {
                // A missing cache means the query failed or never started; a default info is then
                // delivered after 50 ms instead of at once.
                boolean fallback;
                final List<Consumer<CustomClockDialCompatInfo>> callbacks;
                synchronized (BluetoothHelper.this) {
                    if (BluetoothHelper.this.compatInfoCache == null) {
                        fallback = true;
                        resultHolder[0] = new CustomClockDialCompatInfo();
                    } else {
                        resultHolder[0] = BluetoothHelper.this.compatInfoCache[0];
                        fallback = false;
                    }
                    if (resultHolder[0] != null) {
                        callbacks = new ArrayList<>(BluetoothHelper.this.compatInfoCallbacks);
                        BluetoothHelper.this.compatInfoCallbacks.clear();
                    } else {
                        callbacks = null;
                    }
                    BluetoothHelper.this.compatInfoCache = null;
                }
                if (resultHolder[0] != null) {
                    handler.executeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (final Consumer<CustomClockDialCompatInfo> consumer : callbacks) {
                                handler.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        consumer.accept(resultHolder[0]);
                                    }
                                });
                            }
                        }
                    }, fallback ? 50L : 0L);
                }
            }
        };
        synchronized (this) {
            if (callback != null && !compatInfoCallbacks.contains(callback)) {
                compatInfoCallbacks.add(callback);
            }
            CustomClockDialCompatInfo[] cache = compatInfoCache;
            if (cache != null) {
                // a request is already running
                if (cache[0] == null) {
                    return;
                }
            } else {
                // From here on, later callers wait on this request. A missing device or a wrong
                // type fills the slot with a default at once, delivered through finallyRunner
                // below.
                compatInfoCache = new CustomClockDialCompatInfo[1];
                BluetoothLeDevice device = this.selectedDevice;
                if (device == null) {
                    Log.w(TAG, "customClockDialGetCompatInfo: not connect any device");
                    compatInfoCache[0] = new CustomClockDialCompatInfo();
                } else if (device.getDeviceType() != 1) {
                    Log.w(TAG, "customClockDialGetCompatInfo: this device not supported this operation");
                    compatInfoCache[0] = new CustomClockDialCompatInfo();
                } else {
                    if (connectState == 3) {
                        final Conn current = conn;
                        if (current != null) {
                            // Chain: firmware info, then dial status, then dial compat info for
                            // custom dials or background compat info for devices that only change
                            // backgrounds; anything else finishes with the platform code alone.
                            // Failures finish with null, while unsupported or empty replies finish
                            // with a default or platform-only value.
                            FunDo.with(this).getFirmwareInfo().on(current).callbackOnMainThread(Boolean.FALSE)
                                    .enqueue(new Callback<FirmwareInfo>() {
                                        @Override
                                        public void onFailure(@NonNull BluetoothLeDevice target, @Nullable Conn sender,
                                                              @NonNull Cmd cmd, @NonNull Throwable error) {
                                            Log.w(TAG, "customClockDialGetCompatInfo: getFirmwareInfo: onFailure: " + ParseUtils.describeThrowable(error));
                                            finish((CustomClockDialCompatInfo) null);
                                        }

                                        @Override
                                        public void onUnsupported(@NonNull BluetoothLeDevice target, @NonNull Conn sender,
                                                                  @NonNull Cmd cmd, @NonNull List<Pkt> pkts) {
                                            Log.w(TAG, "customClockDialGetCompatInfo: getFirmwareInfo: onUnsupported");
                                            finish(new CustomClockDialCompatInfo());
                                        }

                                        private void queryDialCompatInfo(final FirmwareInfo firmwareInfo, final CustomClockDial.Status status) {
                                            FunDo.with(BluetoothHelper.this).customClockDialGetCompatInfo().on(current)
                                                    .callbackOnMainThread(Boolean.FALSE)
                                                    .enqueue(new Callback<CustomClockDial.DialCompatInfo>() {
                                                        @Override
                                                        public void onDone(@NonNull BluetoothLeDevice target, @NonNull Conn sender,
                                                                           @NonNull Cmd cmd, @NonNull List<Pkt> pkts,
                                                                           @Nullable CustomClockDial.DialCompatInfo value) {
                                                            Log.v(TAG, "customClockDialGetCompatInfo: customClockDialGetCompatInfo: " + value);
                                                            if (value != null) {
                                                                finish(new CustomClockDialCompatInfo(firmwareInfo.platformCode, true,
                                                                        status.supportChangeBackground, value.lcdW, value.lcdH,
                                                                        value.feature));
                                                                return;
                                                            }
                                                            Log.w(TAG, "customClockDialGetCompatInfo: customClockDialGetCompatInfo: device invalid response");
                                                            finish(new CustomClockDialCompatInfo(firmwareInfo.platformCode));
                                                        }

                                                        @Override
                                                        public void onFailure(@NonNull BluetoothLeDevice target, @Nullable Conn sender,
                                                                              @NonNull Cmd cmd, @NonNull Throwable error) {
                                                            Log.w(TAG, "customClockDialGetCompatInfo: customClockDialGetCompatInfo: onFailure: "
                                                                    + ParseUtils.describeThrowable(error));
                                                            finish((CustomClockDialCompatInfo) null);
                                                        }

                                                        @Override
                                                        public void onUnsupported(@NonNull BluetoothLeDevice target, @NonNull Conn sender,
                                                                                  @NonNull Cmd cmd, @NonNull List<Pkt> pkts) {
                                                            Log.w(TAG, "customClockDialGetCompatInfo: customClockDialGetCompatInfo: onUnsupported");
                                                            finish(new CustomClockDialCompatInfo(firmwareInfo.platformCode));
                                                        }
                                                    });
                                        }

                                        @Override
                                        public void onDone(@NonNull BluetoothLeDevice target, @NonNull Conn sender,
                                                           @NonNull Cmd cmd, @NonNull List<Pkt> pkts, @Nullable FirmwareInfo firmwareInfo) {
                                            Log.v(TAG, "customClockDialGetCompatInfo: getFirmwareInfo: " + firmwareInfo);
                                            if (firmwareInfo != null) {
                                                queryStatus(firmwareInfo);
                                                return;
                                            }
                                            Log.w(TAG, "customClockDialGetCompatInfo: getFirmwareInfo: device invalid response");
                                            finish(new CustomClockDialCompatInfo());
                                        }

                                        private void queryStatus(final FirmwareInfo firmwareInfo) {
                                            FunDo.with(this).customClockDialGetStatus().on(current)
                                                    .callbackOnMainThread(Boolean.FALSE)
                                                    .enqueue(new Callback<CustomClockDial.Status>() {
                                                        @Override
                                                        public void onDone(@NonNull BluetoothLeDevice target, @NonNull Conn sender,
                                                                           @NonNull Cmd cmd, @NonNull List<Pkt> pkts,
                                                                           @Nullable CustomClockDial.Status status) {
                                                            Log.v(TAG, "customClockDialGetCompatInfo: customClockDialGetStatus: " + status);
                                                            if (status != null) {
                                                                if (status.supportCustom) {
                                                                    queryDialCompatInfo(firmwareInfo, status);
                                                                    return;
                                                                }
                                                                if (status.supportChangeBackground) {
                                                                    queryBackgroundCompatInfo(firmwareInfo, status);
                                                                    return;
                                                                }
                                                            }
                                                            if (status == null) {
                                                                Log.w(TAG, "customClockDialGetCompatInfo: customClockDialGetStatus: device invalid response");
                                                            }
                                                            finish(new CustomClockDialCompatInfo(firmwareInfo.platformCode));
                                                        }

                                                        @Override
                                                        public void onFailure(@NonNull BluetoothLeDevice target, @Nullable Conn sender,
                                                                              @NonNull Cmd cmd, @NonNull Throwable error) {
                                                            Log.w(TAG, "customClockDialGetCompatInfo: customClockDialGetStatus: onFailure: "
                                                                    + ParseUtils.describeThrowable(error));
                                                            finish((CustomClockDialCompatInfo) null);
                                                        }

                                                        @Override
                                                        public void onUnsupported(@NonNull BluetoothLeDevice target, @NonNull Conn sender,
                                                                                  @NonNull Cmd cmd, @NonNull List<Pkt> pkts) {
                                                            Log.w(TAG, "customClockDialGetCompatInfo: customClockDialGetStatus: onUnsupported");
                                                            finish(new CustomClockDialCompatInfo(firmwareInfo.platformCode));
                                                        }
                                                    });
                                        }

                                        private void queryBackgroundCompatInfo(final FirmwareInfo firmwareInfo, CustomClockDial.Status status) {
                                            FunDo.with(BluetoothHelper.this).customClockDialGetBackgroundCompatInfo().on(current)
                                                    .callbackOnMainThread(Boolean.FALSE)
                                                    .enqueue(new Callback<CustomClockDial.BackgroundCompatInfo>() {
                                                        @Override
                                                        public void onDone(@NonNull BluetoothLeDevice target, @NonNull Conn sender,
                                                                           @NonNull Cmd cmd, @NonNull List<Pkt> pkts,
                                                                           @Nullable CustomClockDial.BackgroundCompatInfo value) {
                                                            Log.v(TAG, "customClockDialGetCompatInfo: customClockDialGetBackgroundCompatInfo: " + value);
                                                            if (value != null) {
                                                                finish(new CustomClockDialCompatInfo(firmwareInfo.platformCode, false, true,
                                                                        value.lcdW, value.lcdH));
                                                                return;
                                                            }
                                                            Log.w(TAG, "customClockDialGetCompatInfo: customClockDialGetBackgroundCompatInfo: device invalid response");
                                                            finish(new CustomClockDialCompatInfo(firmwareInfo.platformCode));
                                                        }

                                                        @Override
                                                        public void onFailure(@NonNull BluetoothLeDevice target, @Nullable Conn sender,
                                                                              @NonNull Cmd cmd, @NonNull Throwable error) {
                                                            Log.w(TAG, "customClockDialGetCompatInfo: customClockDialGetBackgroundCompatInfo: onFailure: "
                                                                    + ParseUtils.describeThrowable(error));
                                                            finish((CustomClockDialCompatInfo) null);
                                                        }

                                                        @Override
                                                        public void onUnsupported(@NonNull BluetoothLeDevice target, @NonNull Conn sender,
                                                                                  @NonNull Cmd cmd, @NonNull List<Pkt> pkts) {
                                                            Log.w(TAG, "customClockDialGetCompatInfo: customClockDialGetBackgroundCompatInfo: onUnsupported");
                                                            finish(new CustomClockDialCompatInfo(firmwareInfo.platformCode));
                                                        }
                                                    });
                                        }

                                        // Stores the outcome under the lock; null drops the cache,
                                        // so finallyRunner delivers the fallback.
                                        private void finish(CustomClockDialCompatInfo info) {
                                            synchronized (BluetoothHelper.this) {
                                                if (info == null) {
                                                    BluetoothHelper.this.compatInfoCache = null;
                                                } else {
                                                    if (BluetoothHelper.this.compatInfoCache == null) {
                                                        BluetoothHelper.this.compatInfoCache = new CustomClockDialCompatInfo[1];
                                                    }
                                                    BluetoothHelper.this.compatInfoCache[0] = info;
                                                }
                                            }
                                            finallyRunner.run();
                                        }
                                    });
                            return;
                        }
                    }
                    Log.w(TAG, "customClockDialGetCompatInfo: not yet connected");
                    // A device not yet linked drops the cache, so the fallback is delivered after
                    // 50 ms.
                    compatInfoCache = null;
                }
            }
            finallyRunner.run();
        }
    }

    /**
     * Needs a type 1 device linked through a connection. A missing device or link throws
     * IOException, and another type throws UnsupportedOperationException. Returns the controller
     * the connection creates for the transfer.
     */
    synchronized PushFlashDataController pushFlashData(int type, int index, InputStream stream, boolean compress, long offset,
                                                       Integer id, Long length, PushFlashDataCallback callback) throws Exception {
        BluetoothLeDevice device = this.connectedDevice;
        if (device == null) {
            Log.w(TAG, "pushFlashData: not connect any device");
            throw new IOException("not connect any device");
        }
        if (device.getDeviceType() != 1) {
            Log.w(TAG, "pushFlashData: this device not supported this operation");
            throw new UnsupportedOperationException("this device not supported this operation");
        }
        if (connectState == 3) {
            Conn current = conn;
            if (current != null) {
                return current.startPushFlashData(type, index, stream, compress, offset, id, length, callback, true);
            }
        }
        Log.w(TAG, "pushFlashData: not yet connected");
        throw new IOException("not yet connected");
    }

    /**
     * Same preconditions as pushFlashData; the credentials are passed on together with the dial
     * data.
     */
    @Deprecated
    synchronized ClockDialPushController pushClockDial(@Nullable Integer dialId, @Nullable InputStream stream, boolean compress,
                                                       @Nullable Bitmap background, @Nullable Bitmap preview, boolean darkText,
                                                       boolean keepBackground, ClockDialPushCallback callback) throws Exception {
        BluetoothLeDevice device = this.connectedDevice;
        if (device == null) {
            Log.w(TAG, "pushClockDial: not connect any device");
            throw new IOException("not connect any device");
        }
        if (device.getDeviceType() != 1) {
            Log.w(TAG, "pushClockDial: this device not supported this operation");
            throw new UnsupportedOperationException("this device not supported this operation");
        }
        if (connectState == 3) {
            Conn current = conn;
            if (current != null) {
                return current.startClockDialPush(dialId, stream, compress, background, preview, darkText, keepBackground, callback, true, appKey, appSecret);
            }
        }
        Log.w(TAG, "pushClockDial: not yet connected");
        throw new IOException("not yet connected");
    }

    /**
     * Same preconditions as pushFlashData, checked synchronously so they throw. The deletion
     * result arrives later through callback, which is called directly from the command callback.
     * Ids above 65535 are first looked up in the device's custom id list by their low 31 bits, so
     * the exact stored id is sent: for 70000, an entry 0x80011170 would match and be used. With no
     * match, or if the list query fails, the low 31 bits are sent. Ids up to 65535 go straight
     * through.
     */
    @Deprecated
    synchronized void customClockDialDeleteDial(final int dialId, final Consumer<Boolean> callback) throws Exception {
        BluetoothLeDevice device = this.connectedDevice;
        if (device == null) {
            Log.w(TAG, "customClockDialDeleteDial(" + dialId + "): not connect any device");
            throw new IOException("not connect any device");
        }
        if (device.getDeviceType() != 1) {
            Log.w(TAG, "customClockDialDeleteDial(" + dialId + "): this device not supported this operation");
            throw new UnsupportedOperationException("this device not supported this operation");
        }
        if (connectState != 3 || conn == null) {
            Log.w(TAG, "customClockDialDeleteDial(" + dialId + "): not yet connected");
            throw new IOException("not yet connected");
        }
        final Consumer<Integer> deleteDial = new Consumer<Integer>() {
            @Override
            public void accept(final Integer id) {
                // The command is sent on whatever connection is current when it is built, which is
                // read again here rather than reused from the checks above.
                FunDo.with(this).customClockDialDeleteDial(id).on(BluetoothHelper.this.conn).callbackOnMainThread(Boolean.FALSE)
                        .enqueue(new Callback<Integer>() {
                            @Override
                            public void onDone(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd,
                                               @NonNull List<Pkt> pkts, @Nullable Integer status) {
                                Log.v(TAG, "customClockDialDeleteDial(" + String.valueOf(id) + "("
                                        + (id.intValue() & 0x7FFFFFFF) + ")): customClockDialDeleteBackground: " + status);
                                if (status != null && status.intValue() == 1) {
                                    if (callback != null) {
                                        callback.accept(Boolean.TRUE);
                                    }
                                    return;
                                }
                                if (callback != null) {
                                    callback.accept(Boolean.FALSE);
                                }
                            }

                            @Override
                            public void onFailure(@NonNull BluetoothLeDevice target, @Nullable Conn sender, @NonNull Cmd cmd,
                                                  @NonNull Throwable error) {
                                Log.w(TAG, "customClockDialDeleteDial(" + String.valueOf(id) + "("
                                        + (id.intValue() & 0x7FFFFFFF) + ")): customClockDialDeleteBackground: onFailure: "
                                        + ParseUtils.describeThrowable(error));
                                if (callback != null) {
                                    callback.accept(Boolean.FALSE);
                                }
                            }

                            @Override
                            public void onUnsupported(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd,
                                                      @NonNull List<Pkt> pkts) {
                                Log.w(TAG, "customClockDialDeleteDial(" + String.valueOf(id) + "("
                                        + (id.intValue() & 0x7FFFFFFF)
                                        + ")): customClockDialDeleteBackground: onUnsupported");
                                if (callback != null) {
                                    callback.accept(Boolean.FALSE);
                                }
                            }
                        });
            }
        };
        if (dialId > 65535) {
            // look up the full id the device uses for this custom dial
            FunDo.with(this).customClockDialGetDialIdList().on(conn).callbackOnMainThread(Boolean.FALSE)
                    .enqueue(new Callback<CustomClockDial.DialIdList>() {
                        @Override
                        public void onDone(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd,
                                           @NonNull List<Pkt> pkts, @Nullable CustomClockDial.DialIdList idList) {
                            if (idList != null) {
                                for (int id : idList.custom) {
                                    if ((id & 0x7FFFFFFF) == (dialId & 0x7FFFFFFF)) {
                                        deleteDial.accept(id);
                                        return;
                                    }
                                }
                            }
                            deleteDial.accept(0x7FFFFFFF & dialId);
                        }

                        @Override
                        public void onFailure(@NonNull BluetoothLeDevice target, @Nullable Conn sender, @NonNull Cmd cmd,
                                              @NonNull Throwable error) {
                            deleteDial.accept(dialId & 0x7FFFFFFF);
                        }

                        @Override
                        public void onUnsupported(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd,
                                                  @NonNull List<Pkt> pkts) {
                            deleteDial.accept(dialId & 0x7FFFFFFF);
                        }
                    });
        } else {
            deleteDial.accept(dialId);
        }
    }

    /**
     * Same preconditions and id lookup as customClockDialDeleteDial, but switches the shown dial;
     * callback gets true only for status 1.
     */
    @Deprecated
    synchronized void customClockDialSwitchTo(final int dialId, final Consumer<Boolean> callback) throws Exception {
        BluetoothLeDevice device = this.connectedDevice;
        if (device == null) {
            Log.w(TAG, "customClockDialSwitchTo(" + dialId + "): not connect any device");
            throw new IOException("not connect any device");
        }
        if (device.getDeviceType() != 1) {
            Log.w(TAG, "customClockDialSwitchTo(" + dialId + "): this device not supported this operation");
            throw new UnsupportedOperationException("this device not supported this operation");
        }
        if (connectState != 3 || conn == null) {
            Log.w(TAG, "customClockDialSwitchTo(" + dialId + "): not yet connected");
            throw new IOException("not yet connected");
        }
        final Consumer<Integer> switchDial = new Consumer<Integer>() {
            @Override
            public void accept(final Integer id) {
                FunDo.with(this).customClockDialSwitchTo(id).on(BluetoothHelper.this.conn).callbackOnMainThread(Boolean.FALSE)
                        .enqueue(new Callback<Integer>() {
                            @Override
                            public void onDone(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd,
                                               @NonNull List<Pkt> pkts, @Nullable Integer status) {
                                Log.v(TAG, "customClockDialSwitchTo(" + String.valueOf(id) + "("
                                        + (id.intValue() & 0x7FFFFFFF) + ")): customClockDialSwitchTo: " + status);
                                if (status != null && status.intValue() == 1) {
                                    if (callback != null) {
                                        callback.accept(Boolean.TRUE);
                                    }
                                    return;
                                }
                                if (callback != null) {
                                    callback.accept(Boolean.FALSE);
                                }
                            }

                            @Override
                            public void onFailure(@NonNull BluetoothLeDevice target, @Nullable Conn sender, @NonNull Cmd cmd,
                                                  @NonNull Throwable error) {
                                Log.w(TAG, "customClockDialSwitchTo(" + dialId + "(" + (id.intValue() & 0x7FFFFFFF)
                                        + ")): customClockDialSwitchTo: onFailure: " + ParseUtils.describeThrowable(error));
                                if (callback != null) {
                                    callback.accept(Boolean.FALSE);
                                }
                            }

                            @Override
                            public void onUnsupported(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd,
                                                      @NonNull List<Pkt> pkts) {
                                Log.w(TAG, "customClockDialSwitchTo(" + dialId + "(" + (id.intValue() & 0x7FFFFFFF)
                                        + ")): customClockDialSwitchTo: onUnsupported");
                                if (callback != null) {
                                    callback.accept(Boolean.FALSE);
                                }
                            }
                        });
            }
        };
        if (dialId > 65535) {
            FunDo.with(this).customClockDialGetDialIdList().on(conn).callbackOnMainThread(Boolean.FALSE)
                    .enqueue(new Callback<CustomClockDial.DialIdList>() {
                        @Override
                        public void onDone(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd,
                                           @NonNull List<Pkt> pkts, @Nullable CustomClockDial.DialIdList idList) {
                            if (idList != null) {
                                for (int id : idList.custom) {
                                    if ((id & 0x7FFFFFFF) == (dialId & 0x7FFFFFFF)) {
                                        switchDial.accept(id);
                                        return;
                                    }
                                }
                            }
                            switchDial.accept(0x7FFFFFFF & dialId);
                        }

                        @Override
                        public void onFailure(@NonNull BluetoothLeDevice target, @Nullable Conn sender, @NonNull Cmd cmd,
                                              @NonNull Throwable error) {
                            switchDial.accept(dialId & 0x7FFFFFFF);
                        }

                        @Override
                        public void onUnsupported(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd,
                                                  @NonNull List<Pkt> pkts) {
                            switchDial.accept(dialId & 0x7FFFFFFF);
                        }
                    });
        } else {
            switchDial.accept(dialId);
        }
    }

    /**
     * Same synchronous precondition checks, then a single delete request; callback gets true only
     * for status 1.
     */
    @Deprecated
    synchronized void deleteDialBackground(final Consumer<Boolean> callback) throws Exception {
        BluetoothLeDevice device = this.connectedDevice;
        if (device == null) {
            Log.w(TAG, "deleteDialBackground: not connect any device");
            throw new IOException("not connect any device");
        }
        if (device.getDeviceType() != 1) {
            Log.w(TAG, "deleteDialBackground: this device not supported this operation");
            throw new UnsupportedOperationException("this device not supported this operation");
        }
        if (connectState != 3 || conn == null) {
            Log.w(TAG, "deleteDialBackground: not yet connected");
            throw new IOException("not yet connected");
        }
        FunDo.with(this).customClockDialDeleteBackground().on(conn).callbackOnMainThread(Boolean.FALSE)
                .enqueue(new Callback<Integer>() {
                    @Override
                    public void onDone(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd,
                                       @NonNull List<Pkt> pkts, @Nullable Integer status) {
                        Log.v(TAG, "deleteDialBackground: customClockDialDeleteBackground: onDone: " + status);
                        if (status != null && status.intValue() == 1) {
                            if (callback != null) {
                                callback.accept(Boolean.TRUE);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.accept(Boolean.FALSE);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull BluetoothLeDevice target, @Nullable Conn sender, @NonNull Cmd cmd,
                                          @NonNull Throwable error) {
                        Log.w(TAG, "deleteDialBackground: customClockDialDeleteBackground: onFailure: " + ParseUtils.describeThrowable(error));
                        if (callback != null) {
                            callback.accept(Boolean.FALSE);
                        }
                    }

                    @Override
                    public void onUnsupported(@NonNull BluetoothLeDevice target, @NonNull Conn sender, @NonNull Cmd cmd,
                                              @NonNull List<Pkt> pkts) {
                        Log.w(TAG, "deleteDialBackground: customClockDialDeleteBackground: onUnsupported");
                        if (callback != null) {
                            callback.accept(Boolean.FALSE);
                        }
                    }
                });
    }

    /**
     * Requires both credentials. Sends the dial id and preview data with a fixed extra string,
     * then builds one item per array element. A null array gives an empty list, and a missing
     * field or wrong type fails the whole list as an invalid server response.
     */
    @Deprecated
    List<CustomClockDialItem> downloadDialItemList(CustomClockDialCompatInfo compatInfo) throws Exception {
        if (TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "downloadDialItemList: no appKey)");
            throw new IllegalStateException("No appKey. Please init with appKey and appSecret");
        }
        if (TextUtils.isEmpty(appSecret)) {
            Log.e(TAG, "downloadDialItemList: no appSecret)");
            throw new IllegalStateException("No appSecret. Please init with appKey and appSecret");
        }
        String feature = compatInfo.getPreviewBase64();
        String result = HttpDownloader.fetchString(RequestBuilder2.getInstance(appContext)
                .buildUrlWithPayload(appKey, appSecret, compatInfo.dialId, feature, "Cw=="));
        if (TextUtils.isEmpty(result)) {
            throw new Exception("no data response");
        }
        try {
            List<CustomClockDialItem> list = new ArrayList<>();
            JSONArray array = JsonHelper.parseDataArray(result);
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                int dialPanelId = jsonObject.getInt("dialPanelId");
                String name = jsonObject.getString("name");
                String dialFeaturesRaw = jsonObject.getString("dialFeaturesRaw");
                int width = jsonObject.getInt("width");
                int height = jsonObject.getInt("height");
                long dialSize = jsonObject.getLong("dialSize");
                // screenType false means a round screen.
                boolean round = !jsonObject.getBoolean("screenType");
                boolean supportSwitchBg = jsonObject.getBoolean("supportSwitchBg");
                boolean supportMultiBackground = jsonObject.getBoolean("supportMultiBackground");
                list.add(new CustomClockDialItem(dialPanelId, name, dialFeaturesRaw, width, height, dialSize, round,
                        supportSwitchBg, supportMultiBackground));
            }
            return list;
        } catch (JSONException e) {
            throw new Exception("invalid response from server");
        }
    }

    /**
     * Downloads straight into file; both credentials are required.
     */
    void watchFaceDownloadFile(int id, File file, String feature) throws Exception {
        if (TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "watchFaceDownloadFile: no appKey)");
            throw new IllegalStateException("No appKey. Please init with appKey and appSecret");
        }
        if (TextUtils.isEmpty(appSecret)) {
            Log.e(TAG, "watchFaceDownloadFile: no appSecret)");
            throw new IllegalStateException("No appSecret. Please init with appKey and appSecret");
        }
        HttpDownloader.download(RequestBuilder2.getInstance(appContext).buildUrlWithData(appKey, appSecret, id, feature), file);
    }

    /**
     * Type 1 devices push through their connection, MTK-category devices through ExcdController,
     * and other devices throw UnsupportedOperationException. Both paths need state 3, and type 1
     * also needs a connection. The type test comes first, so a type 1 device never reaches the MTK
     * path.
     */
    synchronized WatchFacePushController watchFacePush(@Nullable Integer id, @Nullable InputStream stream, boolean compress,
                                                      @Nullable Bitmap[] backgrounds, @Nullable Bitmap preview, boolean darkText,
                                                      boolean keepBackground, WatchFacePushCallback callback) throws Exception {
        BluetoothLeDevice device = this.connectedDevice;
        if (device == null) {
            Log.w(TAG, "watchFacePush: not connect any device");
            throw new IOException("not connect any device");
        }
        if (device.getDeviceType() == 1) {
            if (connectState == 3) {
                Conn current = conn;
                if (current != null) {
                    return current.startWatchFacePush(id, stream, compress, backgrounds, preview, darkText, keepBackground, callback, true, appKey, appSecret);
                }
            }
            Log.w(TAG, "pushClockDial: not yet connected");
            throw new IOException("not yet connected");
        }
        if (!this.connectedDevice.isMtkCategory()) {
            Log.w(TAG, "watchFacePush: this device not supported this operation");
            throw new UnsupportedOperationException("this device not supported this operation");
        }
        if (connectState != 3) {
            Log.w(TAG, "watchFacePush: not yet connected");
            throw new IOException("not yet connected");
        }
        return ExcdController.getInstance(mtkController).pushWatchFace(id, stream, compress, backgrounds, preview, callback, true, appKey, appSecret);
    }

    // Layout: header (count, times and per-weekday list offsets), medicine lists, medicine names
    PushFlashDataController pushMedicineRemind(PushFlashDataCallback callback, MedicineRemindItem[] items) throws Exception {
        Calendar calendar = Calendar.getInstance();
        ArrayList<Integer> times = new ArrayList<>();
        ArrayList<String> medicines = new ArrayList<>();
        Map<Integer, ArrayList<String>[]> medicinesByTime = new HashMap<>();
        for (MedicineRemindItem item : items) {
            String medicine = item.medicine;
            // Items without a medicine name, without a time, or with none of the seven weekday
            // bits set are skipped. Times are keyed as hour << 8 | minute in the default time
            // zone, so 08:30 becomes 0x081E. Each time holds up to seven per-day lists of distinct
            // names, with weekday d taken from repeat bit d.
            if (medicine != null && !medicine.isEmpty() && item.timePoint != null && (item.getRepeat() & 0x7F) != 0) {
                if (!medicines.contains(item.medicine)) {
                    medicines.add(item.medicine);
                }
                calendar.setTime(item.timePoint);
                int time = calendar.get(Calendar.HOUR_OF_DAY) << 8 | calendar.get(Calendar.MINUTE);
                if (!times.contains(time)) {
                    times.add(Integer.valueOf(time));
                }
                ArrayList<String>[] byWeekday = medicinesByTime.get(time);
                if (byWeekday == null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<String>[] created = new ArrayList[7];
                    byWeekday = created;
                    medicinesByTime.put(time, byWeekday);
                }
                for (int day = 0; day < 7; day++) {
                    if ((item.getRepeat() & 1 << day) != 0) {
                        ArrayList<String> dayList = byWeekday[day];
                        if (dayList == null) {
                            dayList = new ArrayList<>();
                            byWeekday[day] = dayList;
                        }
                        if (!dayList.contains(item.medicine)) {
                            dayList.add(item.medicine);
                        }
                    }
                }
            }
        }
        byte[] data;
        if (times.isEmpty()) {
            data = new byte[]{0, 0};
        } else {
            Collections.sort(medicines);
            Map<String, Integer> nameOffsets = new HashMap<>();
            ByteArrayOutputStream names = new ByteArrayOutputStream();
            // Names are sorted and stored once each. nameOffsets records each name's position
            // inside the names section only, and the pointers are made absolute later.
            for (String name : medicines) {
                nameOffsets.put(name, names.size());
                byte[] bytes = name.getBytes("UTF-8");
                names.write(bytes.length & 0xFF);
                names.write(bytes.length >> 8 & 0xFF);
                names.write(bytes);
            }
            Collections.sort(times);
            // Worked layout for one item B at 08:30 on day 0. The header is 2 + 6 + 28 = 36 bytes
            // and begins 00 01. The time entry holds 08 1E and row offset 8; row slot 0 points to
            // 36 and the other six are 0. The list at 36 is a count byte and one name pointer, 5
            // bytes. Names start at 41 with 01 00 42, for 44 bytes in total. Offsets are absolute
            // 4-byte big-endian values, while name lengths are 2-byte little-endian.
            int headerLength = times.size() * 6 + 2 + times.size() * 28;
            byte[] header = new byte[headerLength];
            header[0] = 0;
            header[1] = (byte) (times.size() & 0xFF);
            ByteArrayOutputStream lists = new ByteArrayOutputStream();
            int tableOffset = times.size() * 6 + 2;
            int listOffset = times.size() * 28 + tableOffset;
            Map<Integer, Integer> namePointers = new HashMap<>();
            for (int index = 0; index < times.size(); index++) {
                int time = times.get(index);
                int entry = index * 6 + 2;
                header[entry] = (byte) (time >> 8 & 0xFF);
                header[entry + 1] = (byte) (time & 0xFF);
                ByteUtils.BigEndian.putUInt32(header, entry + 2, (long) (index * 28 + tableOffset));
                ArrayList<String>[] byWeekday = medicinesByTime.get(time);
                for (int day = 0; day < 7; day++) {
                    ArrayList<String> dayList = byWeekday[day];
                    ByteUtils.BigEndian.putUInt32(header, tableOffset + (index * 7 + day) * 4,
                            (long) (dayList != null && !dayList.isEmpty() ? listOffset : 0));
                    if (dayList != null && !dayList.isEmpty()) {
                        lists.write(dayList.size() & 0xFF);
                        // listOffset tracks the absolute position of the next list: the header
                        // length plus the bytes written so far, 1 per count byte and 4 per name
                        // pointer.
                        listOffset++;
                        for (String name : dayList) {
                            Integer nameOffset = nameOffsets.get(name);
                            // Name pointers are written as zeros here because the names start only
                            // after all lists, whose total length is not known yet; namePointers
                            // remembers where to patch.
                            namePointers.put(lists.size(), nameOffset);
                            lists.write(0);
                            lists.write(0);
                            lists.write(0);
                            lists.write(0);
                            listOffset += 4;
                        }
                    }
                }
            }
            byte[] listBytes = lists.toByteArray();
            // Names follow the header and the lists, so each pointer becomes its nameOffset plus
            // this start.
            int namesStart = listBytes.length + headerLength;
            for (Map.Entry<Integer, Integer> entry : namePointers.entrySet()) {
                ByteUtils.BigEndian.putUInt32(listBytes, entry.getKey().intValue(),
                        (long) (entry.getValue().intValue() + namesStart));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream(headerLength + lists.size() + names.size());
            out.write(header);
            out.write(listBytes);
            out.write(names.toByteArray());
            data = out.toByteArray();
        }
        // Pushed uncompressed as flash data type 8, index 1. An empty selection sends the 2-byte
        // header 00 00.
        return pushFlashData(8, 1, new ByteArrayInputStream(data), false, 0L, null, null, callback);
    }

    /**
     * Packs the contacts with FavoriteContact.pack and pushes them uncompressed as type 5, index
     * 1.
     */
    PushFlashDataController pushFavoriteContacts(PushFlashDataCallback callback, FavoriteContact[] contacts) throws Exception {
        byte[] data = FavoriteContact.pack(contacts);
        return pushFlashData(5, 1, new ByteArrayInputStream(data), false, 0L, null, null, callback);
    }

    /**
     * Sends one notification. With neither type nor package it returns without calling callback.
     * With no device, an unsupported device or no link, callback gets false on the work handler.
     * MTK-category links use NotificationController and do not call callback. Type 1 GATT links
     * send either the long form (command 103, acknowledged) or the short form (command 96). A GATT
     * link of another device type sends nothing and calls nothing.
     */
    void sendNotification(@Nullable Integer type, String packageName, String title, String content,
                          @Nullable final Consumer<Boolean> callback) {
        String packageText = packageName;
        String titleText = title;
        String contentText = content;
        if (type == null && packageName == null) {
            Log.w(TAG, "sendNotification: type and packageName both null");
            return;
        }
        final HandlerBase handler = workHandler;
        Conn current;
        boolean longMessage;
        boolean ready;
        synchronized (this) {
            BluetoothLeDevice device = this.connectedDevice;
            if (device == null) {
                Log.w(TAG, "sendNotification: not connect any device");
                if (callback != null) {
                    handler.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.accept(Boolean.FALSE);
                        }
                    });
                }
                return;
            }
            if (device.isKctLeCategory()) {
                if (connectState != 3) {
                    current = null;
                    longMessage = false;
                    ready = false;
                } else {
                    current = conn;
                    if (current == null) {
                        longMessage = false;
                        ready = false;
                    } else {
                        // Called while holding the lock, which the synchronized getter enters
                        // again.
                        longMessage = isLongMessagePushSupported();
                        ready = true;
                    }
                }
            } else {
                if (!this.connectedDevice.isMtkCategory()) {
                    Log.w(TAG, "sendNotification: this device not supported this operation");
                    if (callback != null) {
                        handler.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.accept(Boolean.FALSE);
                            }
                        });
                    }
                    return;
                }
                current = null;
                longMessage = false;
                ready = connectState == 3;
            }
        }
        if (!ready) {
            Log.w(TAG, "sendNotification: not yet connected");
            if (callback != null) {
                handler.execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.accept(Boolean.FALSE);
                    }
                });
            }
            return;
        }
        if (current == null) {
            NotificationData data = new NotificationData();
            data.setTextList(new String[]{title, content});
            data.setPackageName(packageName);
            data.setTickerText(content);
            data.setGroupKey("");
            // The app id is the type, or the package name's hash code, written as a decimal
            // string.
            data.setAppID(new StringBuilder().append(type != null ? type.intValue() : packageName.hashCode()).append("")
                    .toString());
            data.setTag("");
            data.setWhen(System.currentTimeMillis());
            data.setMsgId(121);
            data.setActionsList(null);
            NotificationController.getInstance(appContext).sendNotfications(data);
        } else if (current.getBleDevice().getDeviceType() == 1) {
            Integer notifyType;
            if (type == null) {
                notifyType = AppTypeMap.getType(packageName);
            } else {
                notifyType = type;
            }
            // A package with no known type gets type 10.
            if (notifyType.intValue() == -1) {
                notifyType = 10;
                Log.i(TAG, "sendNotification: " + packageName + " not match only type, use other type: " + notifyType);
            }
            FunDoPkt.Builder pktBuilder;
            if (longMessage) {
                // Long form: type byte, package, zero, title, zero, content; the zero separators
                // are the array's default bytes. A title over 100 chars keeps 99 of them plus an
                // ellipsis.
                byte[] packageBytes = new byte[0];
                byte[] titleBytes = new byte[0];
                byte[] contentBytes = new byte[0];
                try {
                    packageBytes = (packageName == null ? "" : packageText).getBytes("UTF-8");
                    if (title == null) {
                        titleText = "";
                    }
                    if (titleText.length() > 100) {
                        Log.i(TAG, "sendNotification: title length " + titleText.length() + " --> 100");
                        titleText = titleText.substring(0, 99) + "\u2026";
                    }
                    titleBytes = titleText.getBytes("UTF-8");
                    if (content == null) {
                        contentText = "";
                    }
                    // the whole payload must fit in 1024 bytes
                    int maxContentLength = 1023 - packageBytes.length - 1 - titleBytes.length - 1;
                    // Budget example: with a 20-byte package and a 30-byte title, the content may
                    // use 1023-20-1-30-1 = 971 bytes, which makes the payload 1 + 20 + 1 + 30 + 1
                    // + 971 = 1024.
                    contentBytes = contentText.getBytes("UTF-8");
                    String truncated = contentText;
                    // Each pass cuts a number of chars estimated from the byte excess, appends an
                    // ellipsis and encodes again; 60 bytes over removes (60+5)/6+1 = 11 chars. It
                    // repeats until the content fits.
                    for (; contentBytes.length > maxContentLength; contentBytes = truncated.getBytes("UTF-8")) {
                        truncated = truncated.substring(0, truncated.length() - (contentBytes.length - maxContentLength + 5) / 6 - 1) + "\u2026";
                    }
                    // Reference comparison, true only when the loop ran at least once.
                    if (truncated != contentText) {
                        Log.i(TAG, "sendNotification: content length " + contentText.length() + " --> " + (truncated.length() - 1));
                    }
                } catch (UnsupportedEncodingException ignored) {
                }
                byte[] payload = new byte[packageBytes.length + 1 + 1 + titleBytes.length + 1 + contentBytes.length];
                payload[0] = notifyType.byteValue();
                System.arraycopy(packageBytes, 0, payload, 1, packageBytes.length);
                System.arraycopy(titleBytes, 0, payload, packageBytes.length + 1 + 1, titleBytes.length);
                System.arraycopy(contentBytes, 0, payload, packageBytes.length + 1 + 1 + titleBytes.length + 1, contentBytes.length);
                pktBuilder = NotificationPkt.newBuilder().setCommand(103).setPayload(payload);
            } else {
                // Short form: title and content joined with a colon, sent as UTF-16LE at 2 bytes
                // per char. The limit is (appMtu - 14) / 2 chars. With appMtu 244 that is 115, and
                // a longer text keeps 114 chars plus an ellipsis.
                String text = (!TextUtils.isEmpty(title) ? title + ": " : "") + content;
                int maxLength = (current.getAppMtu() - 13 - 1) / 2;
                byte[] textBytes = ParseUtils.toUtf16LeBytes(text.length() > maxLength ? text.substring(0, maxLength - 1) + "\u2026" : text);
                byte[] payload = new byte[textBytes.length + 1];
                payload[0] = notifyType.byteValue();
                System.arraycopy(textBytes, 0, payload, 1, textBytes.length);
                pktBuilder = NotificationPkt.newBuilder().setCommand(96).setPayload(payload);
            }
            // An acknowledgement is requested only for the long form. callback runs on the work
            // handler after the command finishes or fails.
            execute(current, new Cmd.Builder(pktBuilder).setPersistent(Boolean.TRUE).setAttempts(Integer.valueOf(0))
                    .setAckRequired(Boolean.valueOf(longMessage)).setRepeatable(Boolean.FALSE)
                    .setListener(new Cmd.SimpleListener() {
                        @Override
                        public void handleDone(Conn sender, Cmd cmd, List<Pkt> pkts) {
                            Log.v(TAG, "sendNotification: ble: onDone");
                            if (callback != null) {
                                handler.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.accept(Boolean.TRUE);
                                    }
                                });
                            }
                        }

                        @Override
                        public void handleFailure(@Nullable Conn sender, Cmd cmd, Throwable error) {
                            Log.v(TAG, "sendNotification: ble: onFailure: " + ParseUtils.describeThrowable(error));
                            if (callback != null) {
                                handler.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.accept(Boolean.FALSE);
                                    }
                                });
                            }
                        }
                    }));
        }
    }

    /**
     * Asks the server about firmware for this platform and version. An empty reply or missing data
     * gives a FirmwareVersion with only platform and version. A false success puts code (desc) in
     * the slot that otherwise holds the context text. updateTime is read as milliseconds since the
     * epoch, and absent optional fields stay null.
     */
    public FirmwareVersion checkFirmwareVersion(int platformCode, @Nullable String version) throws Exception {
        String result = HttpDownloader.fetchString(RequestBuilder2.getInstance(appContext)
                .buildUrlWithDataAndVersion(appKey, appSecret, platformCode, version));
        if (TextUtils.isEmpty(result)) {
            return new FirmwareVersion(platformCode, version, null, null, null, null, null, null);
        }
        JSONObject object = new JSONObject(result);
        if (!object.getBoolean("success")) {
            String error = object.get("code") + " (" + object.get("desc") + ")";
            return new FirmwareVersion(platformCode, version, null, error, null, null, null, null);
        }
        JSONObject data;
        if (object.has("data") && !object.isNull("data")) {
            data = object.getJSONObject("data");
        } else {
            data = null;
        }
        if (data == null) {
            return new FirmwareVersion(platformCode, version, null, null, null, null, null, null);
        }
        String name = data.optString("name", null);
        String file = data.optString("file", null);
        Long fileSize = JsonHelper.optLong(data, "fileSize", (Long) null);
        String context = data.optString("context", null);
        Long updateTime = JsonHelper.optLong(data, "updateTime", (Long) null);
        Date updateDate = updateTime != null ? new Date(updateTime.longValue()) : null;
        Integer remindLevel = JsonHelper.optInteger(data, "remindLevel", (Integer) null);
        return new FirmwareVersion(platformCode, version, name, context, updateDate, remindLevel, fileSize, file);
    }

    /**
     * No file means nothing to download, and null is returned. Every download goes to the same
     * fixed path in the external cache directory.
     */
    public File downloadFirmware(FirmwareVersion version) throws Exception {
        if (TextUtils.isEmpty(version.file)) {
            return null;
        }
        String url = RequestBuilder2.getInstance(appContext).buildUrlWithPath(appKey, appSecret, version.file);
        File file = new File(appContext.getExternalCacheDir(), "FunDoSDK/FW.zip");
        HttpDownloader.download(url, file);
        return file;
    }

    /**
     * An invalid address makes getRemoteDevice throw IllegalArgumentException.
     */
    KCTDFUServiceController startDfu(@Nullable Uri uri, @Nullable File file, @NonNull String address, boolean foreground)
            throws IllegalArgumentException {
        return startDfu(uri, file, bluetoothAdapter.getRemoteDevice(address), foreground);
    }

    KCTDFUServiceController startDfu(@Nullable Uri uri, @Nullable File file, @NonNull BluetoothDevice device, boolean foreground) {
        return startDfu(uri, file, device.getAddress(), device.getName(), foreground);
    }

    /**
     * Starts the DFU service with the package given as a URI or a file path; the bond is not kept.
     */
    private KCTDFUServiceController startDfu(@Nullable Uri uri, @Nullable File file, @NonNull String address,
                                             @Nullable String name, boolean foreground) {
        DfuServiceInitiator initiator = new DfuServiceInitiator(address).setDeviceName(name).setKeepBond(false)
                .setForeground(foreground).setZip(uri, file == null ? null : file.getAbsolutePath());
        return new KCTDFUServiceController(initiator.start(appContext, KCTDFUService.class));
    }

    /**
     * The listener built from the first callback is kept, and later callbacks are ignored until
     * unregisterDfuListener clears it. Registration still runs on every call.
     */
    synchronized void registerDfuListener(IDFUProgressCallback callback) {
        if (dfuProgressListener == null) {
            dfuProgressListener = new DfuProgressListener(callback);
        }
        DfuServiceListenerHelper.registerProgressListener(appContext, dfuProgressListener);
    }

    synchronized void unregisterDfuListener() {
        DfuProgressListener listener = dfuProgressListener;
        if (listener != null) {
            DfuServiceListenerHelper.unregisterProgressListener(appContext, listener);
            dfuProgressListener = null;
        }
    }

    /**
     * HID connect is refused on Android 9 and newer when the app also targets 9 or newer, and on
     * Android 6 for two phone models identified by brand and model. Every other combination allows
     * it.
     */
    private boolean isHidConnectSupported() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.P && targetSdkVersion >= Build.VERSION_CODES.P) {
            Log.i(TAG, "hidConnect: Android Pie (Android 9) do not support connect HID programmatically");
            return false;
        }
        if (sdkInt == Build.VERSION_CODES.M) {
            String brand = Build.BRAND;
            if (brand.equals("Xiaomi") && Build.MODEL.equals("Redmi 4A")
                    || brand.equals("OPPO") && Build.MODEL.equals("OPPO A57")) {
                Log.i(TAG, "hidConnect: this phone has gatt bug when HID connected");
                return false;
            }
        }
        return true;
    }

    /**
     * Adapts scanner results for one caller: each result is converted, results that cannot be
     * converted are dropped, and an empty batch is not forwarded at all.
     */
    private class DelegatingScanCallback extends ScanCallback {
        private final com.valbelia.bluetooth.callback.ScanCallback delegate;

        DelegatingScanCallback(com.valbelia.bluetooth.callback.ScanCallback delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onBatchScanResults(@NonNull List<ScanResult> results) {
            List<BluetoothLeDevice> devices = new ArrayList<>();
            for (ScanResult result : results) {
                BluetoothLeDevice device = BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(result, BluetoothHelper.this.featureFlags);
                if (device != null) {
                    devices.add(device);
                }
            }
            if (!devices.isEmpty()) {
                delegate.onBatchScanResults(devices);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            delegate.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, @NonNull ScanResult result) {
            BluetoothLeDevice device = BluetoothLeDeviceUtils.convBluetoothLeDeviceFrom(result, BluetoothHelper.this.featureFlags);
            if (device != null) {
                delegate.onScanResult(callbackType, device);
            }
        }
    }
}
