/*
 * Gives apps one static entry point to the Bluetooth layer. Init, destroy, close, scan, connect,
 * disconnect and notification calls are each forwarded unchanged to the KCTBluetoothManager
 * singleton, so the order those calls need is set by the manager. Commands go through with()
 * instead, which pairs a lazily created FunDo instance with the target device in a new
 * RequestBuilder. The rest of the class holds groups of int codes, each checked only at compile
 * time through a source-retained @IntDef, and two switch-based converters between watch-type and
 * device-type codes, whose numbering differs.
 */
package com.obvelio.fundo;

import android.content.Context;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.callback.ScanCallback;
import com.valbelia.bluetooth.le.scanner.ScanFilter;
import com.valbelia.bluetooth.le.scanner.ScanSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Entrance and facade of FunDo library.
 * <p>
 * (1) init <br/>
 * (1.1) init(Context)
 * or <br/>
 * (1.2) init(Context, String, String)
 * <br/>
 * <p>
 * (2) Scan <br/>
 * startScan(filters, settings, callback)
 * <p>
 * (3) Connect <br/>
 * connect
 * <p>
 * (4) Send Commands <br/>
 * with(conn).doSomething().enqueue()
 *
 * @see Request
 * @see RequestBuilder
 */
public class FunDo {

    /**
     * Get BluetoothLeDevice connected.
     *
     * @return A list of connected devices.
     */
    @NonNull
    static public List<BluetoothLeDevice> getConnectedLeDevices() {
        // Asks the manager on every call and keeps nothing here, so a device that connects later
        // only shows up on a fresh call.
        return KCTBluetoothManager.getInstance().getConnectedLeDevices();
    }

    /**
     * Gives code holding the FunDo object from get() a route to the same manager singleton that
     * the static methods use.
     */
    KCTBluetoothManager getKCTBluetoothManager() {
        return KCTBluetoothManager.getInstance();
    }

    /**
     * volatile is needed by the double-checked locking in get(): without it, another thread could
     * see the reference set before the constructor's writes are visible.
     */
    private static volatile FunDo funDo;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each creating an instance. Within this class
     * the instance is only handed out through with().
     */
    private static FunDo get() {
        if (funDo == null) {
            synchronized (FunDo.class) {
                if (funDo == null) {
                    funDo = new FunDo();
                }
            }
        }
        return funDo;
    }

    /**
     * Call {@link KCTBluetoothManager#init(Context)}
     *
     * @param context Context
     */
    static public void init(Context context) {
        KCTBluetoothManager.getInstance().init(context);
    }

    /**
     * Call {@link KCTBluetoothManager#init(Context, long)}
     *
     * @param context Context
     */
    static public void init(Context context, long proRomInfo) {
        // proRomInfo is passed through untouched, and this overload supplies no firmware folder or
        // extra string.
        KCTBluetoothManager.getInstance().init(context, proRomInfo);
    }

    /**
     * Call {@link KCTBluetoothManager#init(Context, String, String)}
     *
     * @param context           Context
     * @param bleFirmwareFolder Ble firmware directory
     */
    static public void init(Context context, String bleFirmwareFolder, String extra) {
        // bleFirmwareFolder and extra are forwarded as given; nothing here checks that the folder
        // exists or that either string is non-null.
        KCTBluetoothManager.getInstance().init(context, bleFirmwareFolder, extra);
    }

    /**
     * Call {@link KCTBluetoothManager#init(Context, String, String, long)}
     *
     * @param context           Context
     * @param bleFirmwareFolder Ble firmware directory
     * @param proRomInfo        产测rom
     */
    static public void init(Context context, String bleFirmwareFolder, String extra, long proRomInfo) {
        KCTBluetoothManager.getInstance().init(context, bleFirmwareFolder, extra, proRomInfo);
    }

    /**
     * Call {@link KCTBluetoothManager#destroy()}
     */
    static public void destroy() {
        KCTBluetoothManager.getInstance().destroy();
    }

    /**
     * Call {@link KCTBluetoothManager#close()}
     */
    static public void close() {
        KCTBluetoothManager.getInstance().close();
    }

    //-----------------------------------------------------------------------------

    /**
     * Call {@link KCTBluetoothManager#scanDevice(boolean)}
     * <p>
     * Note, stop scanning if unused!
     *
     * @param enable enable/disable scan.
     */
    static public void scanDevice(boolean enable) {
        KCTBluetoothManager.getInstance().scanDevice(enable);
    }

    /**
     * Call {@link KCTBluetoothManager#startScan(List, ScanSettings, ScanCallback)}
     *
     * @param filters  ScanFilters.
     * @param settings ScanSettings.
     * @param callback user callback.
     */
    static public void startScan(@Nullable List<ScanFilter> filters, @Nullable ScanSettings settings, @NonNull ScanCallback callback) {
        // filters and settings may be null per their annotations. stopScan takes this same
        // callback as its argument, so keep the reference in order to stop this scan.
        KCTBluetoothManager.getInstance().startScan(filters, settings, callback);
    }

    /**
     * Call {@link KCTBluetoothManager#startScan(ScanSettings, ScanCallback)}
     *
     * @param settings ScanSettings
     * @param callback user callback
     */
    static public void startScan(@Nullable ScanSettings settings, @NonNull ScanCallback callback) {
        KCTBluetoothManager.getInstance().startScan(settings, callback);
    }

    /**
     * Call {@link KCTBluetoothManager#stopScan(ScanCallback)}.
     *
     * @param callback user callback.
     */
    static public void stopScan(@NonNull ScanCallback callback) {
        KCTBluetoothManager.getInstance().stopScan(callback);
    }

    //-----------------------------------------------------------------------------

    /**
     * Call {@link KCTBluetoothManager#connect(BluetoothLeDevice, boolean, boolean)}
     *
     * @param device BluetoothLeDevice
     */
    static public void connect(BluetoothLeDevice device) {
        // The one-argument form is shorthand for connect(device, true, true), so both
        // indeterminateTime and bindMac are set.
        KCTBluetoothManager.getInstance().connect(device, true, true);
    }

    /**
     * Call {@link KCTBluetoothManager#connect(BluetoothLeDevice, boolean, boolean)}
     *
     * @param device            BluetoothLeDevice
     * @param indeterminateTime indeterminateTime
     * @param bindMac bindMac
     */
    static public void connect(BluetoothLeDevice device, boolean indeterminateTime, boolean bindMac) {
        KCTBluetoothManager.getInstance().connect(device, indeterminateTime, bindMac);
    }

    /**
     * Call {@link KCTBluetoothManager#disConnect_a2d()}
     */
    static public void disconnect() {
        // No device is named here, so the manager decides which connection is dropped; use the
        // overload below to name one.
        KCTBluetoothManager.getInstance().disConnect_a2d();
    }

    /**
     * Call {@link KCTBluetoothManager#disConnect_a2d(BluetoothLeDevice)}
     *
     * @param device BluetoothLeDevice
     */
    static public void disconnect(BluetoothLeDevice device) {
        KCTBluetoothManager.getInstance().disConnect_a2d(device);
    }

    /**
     * Call {@link KCTBluetoothManager#sendNotification(Integer, String, String, String, Consumer)}
     *
     * @param app      一级App
     * @param header   通知标题消息
     * @param subtitle 通知子标题
     * @param message  通知消息
     * @param callback result callback
     */
    static public void sendNotification(@Nullable Integer app, String header, String subtitle, String message, @Nullable Consumer<Boolean> callback) {
        // app and callback may be null per their annotations; the three strings are forwarded
        // without checks.
        KCTBluetoothManager.getInstance().sendNotification(app, header, subtitle, message, callback);
    }

    //-----------------------------------------------------------------------------

    /**
     * @param device the connected device, see {@link KCTBluetoothManager#getConnectLeDevice()}.
     */
    static public RequestBuilder with(@Nullable Object device) {
        // Every call builds a new RequestBuilder, but all of them share the single FunDo from
        // get(). device is typed Object and may be null, and RequestBuilder decides how it is
        // read.
        return new RequestBuilder(get(), device);
    }

    //-----------------------------------------------------------------------------

    @IntDef({GPS_CHIP_TYPE_NONE, GPS_CHIP_TYPE_U_BLOX, GPS_CHIP_TYPE_SONY, GPS_CHIP_TYPE_TECHTOTOP})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GpsChipType {
    }

    public static final int GPS_CHIP_TYPE_NONE = 0;
    public static final int GPS_CHIP_TYPE_U_BLOX = 1;
    public static final int GPS_CHIP_TYPE_SONY = 2;
    public static final int GPS_CHIP_TYPE_TECHTOTOP = 3;


    @IntDef({SYNC_HISTORY_TYPE_SLEEP, SYNC_HISTORY_TYPE_HEART_RATE, SYNC_HISTORY_TYPE_STEP, SYNC_HISTORY_TYPE_SPORT, SYNC_HISTORY_TYPE_BLOOD_PRESSURE, SYNC_HISTORY_TYPE_ECG, SYNC_HISTORY_TYPE_BLOOD_OXYGEN, SYNC_HISTORY_TYPE_STRESS, SYNC_HISTORY_TYPE_HRV})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SyncHistoryType {
    }

    /**
     * History type codes run from 1 to 9; 0 is not a member of SyncHistoryType.
     */
    public static final int SYNC_HISTORY_TYPE_SLEEP = 1;
    public static final int SYNC_HISTORY_TYPE_HEART_RATE = 2;
    public static final int SYNC_HISTORY_TYPE_STEP = 3;
    public static final int SYNC_HISTORY_TYPE_SPORT = 4;
    public static final int SYNC_HISTORY_TYPE_BLOOD_PRESSURE = 5;
    public static final int SYNC_HISTORY_TYPE_ECG = 6;
    public static final int SYNC_HISTORY_TYPE_BLOOD_OXYGEN = 7;
    public static final int SYNC_HISTORY_TYPE_STRESS = 8;
    public static final int SYNC_HISTORY_TYPE_HRV = 9;

    /**
     * Device type codes do not match the watch codes below. For example, BLE is 1 here but 2 as a
     * watch type, so convert with the methods at the end instead of reusing the number.
     */
    public static final int DEVICE_TYPE_UNKNOWN = 0;
    public static final int DEVICE_TYPE_BLE = 1;
    public static final int DEVICE_TYPE_MTK = 2;
    /**
     * The SPP variant keeps the MTK code in the low bits and sets bit 16: 2 | 65536 = 65538
     * (0x10002). Because it is a distinct value, a switch case on DEVICE_TYPE_MTK alone does not
     * match it, which is why deviceTypeToWatchType lists both.
     */
    public static final int DEVICE_TYPE_MTK_SPP = /* DEVICE_TYPE_MTK | DEVICE_TYPE_SPP(1 << 16) */ 2 | (1 << 16);
    public static final int DEVICE_TYPE_ANDROID = 3;

    @IntDef({WATCH_TYPE_Android, WATCH_TYPE_BLE, WATCH_TYPE_MTK, WATCH_TYPE_Unknown})
    @Retention(RetentionPolicy.SOURCE)
    public @interface WatchType {
    }

    /**
     * Watch type codes: unknown is -1 here but 0 among the device types.
     */
    public static final int WATCH_TYPE_Unknown = -1;
    public static final int WATCH_TYPE_Android = 1;
    public static final int WATCH_TYPE_BLE = 2;
    public static final int WATCH_TYPE_MTK = 3;


    @IntDef({DEVICE_TYPE_UNKNOWN, DEVICE_TYPE_BLE, DEVICE_TYPE_MTK, DEVICE_TYPE_MTK_SPP, DEVICE_TYPE_ANDROID})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
    }


    @IntDef({DFU_PLAT_Unknown, DFU_PLAT_Nordic, DFU_PLAT_Dialog, DFU_PLAT_MTK, DFU_PLAT_Android, DFU_PLAT_Beken, DFU_PLAT_Pixart, DFU_PLAT_Realtek, DFU_PLAT_OnMicro, DFU_PLAT_Ralmetro, DFU_PLAT_SiFli, DFU_PLAT_Lorvevel})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DfuPlat {
    }

    /**
     * DFU platform codes: -1 means unknown, and the rest run from 0 to 10 in the order listed in
     * DfuPlat.
     */
    public static final int DFU_PLAT_Unknown = -1;

    public static final int DFU_PLAT_Nordic = 0;
    public static final int DFU_PLAT_Dialog = 1;
    public static final int DFU_PLAT_MTK = 2;
    public static final int DFU_PLAT_Android = 3;
    public static final int DFU_PLAT_Beken = 4;
    public static final int DFU_PLAT_Pixart = 5;
    public static final int DFU_PLAT_Realtek = 6;
    public static final int DFU_PLAT_OnMicro = 7;
    public static final int DFU_PLAT_Ralmetro = 8;
    public static final int DFU_PLAT_SiFli = 9;
    public static final int DFU_PLAT_Lorvevel = 10;


    @IntDef({DFU_WAY_DIRECTLY, DFU_WAY_DEVICE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DfuWay {
    }

    /**
     * 由app直接下载升级包到设备
     */
    public static final int DFU_WAY_DIRECTLY = 0;
    /**
     * 由设备下载升级包
     */
    public static final int DFU_WAY_DEVICE = 1;


    /**
     * Flash data categories: -1 marks an invalid category, and the rest run from 0 to 9.
     */
    public static final int FLASH_DATA_CATEGORY_INVALID = -1;
    public static final int FLASH_DATA_CATEGORY_AGPS = 0;
    public static final int FLASH_DATA_CATEGORY_UI = 1;
    public static final int FLASH_DATA_CATEGORY_FONT = 2;
    public static final int FLASH_DATA_CATEGORY_CLOCK_DIAL = 3;
    public static final int FLASH_DATA_CATEGORY_GPS_FIRMWARE = 4;
    public static final int FLASH_DATA_CATEGORY_FREQUENT_CONTACTS = 5;
    public static final int FLASH_DATA_CATEGORY_TP_FIRMWARE = 6;
    public static final int FLASH_DATA_CATEGORY_DEVICE_FW = 7;
    public static final int FLASH_DATA_CATEGORY_MEDICINE_REMIND = 8;
    public static final int FLASH_DATA_CATEGORY_VITA_COURSE_BP_CO = 9;


    @IntDef(value = {FLASH_DATA_CATEGORY_INVALID, FLASH_DATA_CATEGORY_AGPS, FLASH_DATA_CATEGORY_UI, FLASH_DATA_CATEGORY_FONT, FLASH_DATA_CATEGORY_CLOCK_DIAL, FLASH_DATA_CATEGORY_GPS_FIRMWARE, FLASH_DATA_CATEGORY_FREQUENT_CONTACTS, FLASH_DATA_CATEGORY_TP_FIRMWARE, FLASH_DATA_CATEGORY_DEVICE_FW, FLASH_DATA_CATEGORY_MEDICINE_REMIND, FLASH_DATA_CATEGORY_VITA_COURSE_BP_CO})
    @Retention(RetentionPolicy.SOURCE)
    public @interface FlashDataCategory {
    }

    /**
     * Maps each known watch code to its device code; for example, WATCH_TYPE_BLE (2) gives
     * DEVICE_TYPE_BLE (1). WATCH_TYPE_Unknown and any unlisted int fall through to
     * DEVICE_TYPE_UNKNOWN. This method never returns DEVICE_TYPE_MTK_SPP, so the SPP bit is lost
     * on a round trip.
     */
    static public int watchTypeToDeviceType(int watchType) {
        switch (watchType) {
            case WATCH_TYPE_Android:
                return DEVICE_TYPE_ANDROID;
            case WATCH_TYPE_BLE:
                return DEVICE_TYPE_BLE;
            case WATCH_TYPE_MTK:
                return DEVICE_TYPE_MTK;
        }
        return DEVICE_TYPE_UNKNOWN;
    }

    /**
     * Both MTK codes collapse to WATCH_TYPE_MTK, so 65538 gives 3, and converting 3 back gives 2,
     * not 65538. DEVICE_TYPE_UNKNOWN (0) and any other value give WATCH_TYPE_Unknown (-1).
     */
    static public int deviceTypeToWatchType(int deviceType) {
        switch (deviceType) {
            case DEVICE_TYPE_ANDROID:
                return WATCH_TYPE_Android;
            case DEVICE_TYPE_BLE:
                return WATCH_TYPE_BLE;
            case DEVICE_TYPE_MTK:
            case DEVICE_TYPE_MTK_SPP:
                return WATCH_TYPE_MTK;
        }
        return WATCH_TYPE_Unknown;
    }

}
