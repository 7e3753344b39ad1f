/*
 * Provides a process-wide singleton front end over a BluetoothHelper, which does the real work:
 * scanning, connecting, sending commands, firmware upgrades, flash and watch-face pushes,
 * compression and AGPS. init must run first. It stores the application context, sets up logging,
 * reads appKey/appSecret from manifest meta-data when they are not given, initialises LE profiles
 * and WearableManager, and creates the helper; destroy releases it again. Nearly every other
 * method reads the helper field under the instance lock and then calls it outside the lock. When
 * there is no helper, a method either logs and returns a neutral value (false, null, 0 or a
 * default) or throws IllegalStateException, depending on the method. The logging methods depend
 * only on the stored context, so they keep working after destroy.
 */
package com.valbelia.bluetooth;

import com.obvelio.fundo.ParseUtils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.core.content.ContextCompat;
import androidx.core.os.OperationCanceledException;
import androidx.core.util.Consumer;

import com.obvelio.fundo.WatchFace.WatchFaceCompatInfo;
import com.obvelio.fundo.WatchFace.WatchFaceItem;
import com.obvelio.fundo.WatchFace.WatchFacePushCallback;
import com.obvelio.fundo.WatchFace.WatchFacePushController;
import com.obvelio.fundo.WatchFace.WatchFaceStatus;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.bean.CustomClockDialCompatInfo;
import com.valbelia.bluetooth.bean.CustomClockDialItem;
import com.valbelia.bluetooth.bean.CustomClockDialStatus;
import com.valbelia.bluetooth.bean.FavoriteContact;
import com.valbelia.bluetooth.bean.FirmwareVersion;
import com.valbelia.bluetooth.bean.MedicineRemindItem;
import com.valbelia.bluetooth.callback.ClockDialPushCallback;
import com.valbelia.bluetooth.callback.DialogCallback;
import com.valbelia.bluetooth.callback.IConnectListener;
import com.valbelia.bluetooth.callback.IDFUProgressCallback;
import com.valbelia.bluetooth.callback.ILogger;
import com.valbelia.bluetooth.callback.PushFlashDataCallback;
import com.valbelia.bluetooth.callback.ScanCallback;
import com.valbelia.bluetooth.conn.ClockDialPushController;
import com.valbelia.bluetooth.conn.Cmd;
import com.valbelia.bluetooth.conn.PushFlashDataController;
import com.valbelia.bluetooth.le.scanner.ScanFilter;
import com.valbelia.bluetooth.le.scanner.ScanSettings;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;
import com.mediatek.leprofiles.LocalBluetoothLEManager;
import com.mediatek.wearable.WearableManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 手表通信接口
 */
public class KCTBluetoothManager {
	/**
	 * Connection types returned by getDeviceType and named by deviceTypeToString; DEVICE_MTK_SPP
	 * is 131074 = 0x20002, so its low 16 bits equal DEVICE_MTK.
	 */
	public static final int DEVICE_ANDROID = 3;
	public static final int DEVICE_BLE = 1;
	public static final int DEVICE_MTK = 2;
	public static final int DEVICE_MTK_SPP = 131074;
	public static final int DEVICE_NONE = 0;
	/**
	 * Mode flags for init are single bits OR-ed into one long: this one is 1L << 24, and the other
	 * non-scan flags are 1L << 16, 32, 33, 34, 40, 48 and 52, so no two flags overlap and none
	 * overlaps the scan bits 1 to 8.
	 */
	public static final long INIT_MODE_BOND_AUTH_ALWAYS_HIDE = 16777216L;
	public static final long INIT_MODE_CALLBACK_ON_NON_UI_THREAD = 17179869184L;
	/**
	 * INIT_MODE_DEFAULT (5) equals SCAN_CONTAIN_BLE | SCAN_CONTAIN_MTK (1 | 4) and sets no other
	 * bit, so by default logging to the default file stays on; INIT_MODE_FULL (15) sets all four
	 * scan bits 1, 2, 4 and 8.
	 */
	public static final long INIT_MODE_DEFAULT = 5L;
	/**
	 * Tested in init: with mode 5 | (1L << 48) setLogToDefaultFile(false) is called, while plain
	 * mode 5 leaves default-file logging enabled.
	 */
	public static final long INIT_MODE_DISABLE_LOG_TO_DEFAULT_FILE = 281474976710656L;
	public static final long INIT_MODE_DISABLE_MTK_GET0_ON_CONNECTED = 1099511627776L;
	public static final long INIT_MODE_DISPATCH_DATA_ON_CMD_TIMEOUT = 4294967296L;
	public static final long INIT_MODE_DISPATCH_DATA_ON_NON_UI_THREAD = 8589934592L;
	public static final long INIT_MODE_FULL = 15L;
	public static final long INIT_MODE_RETRY_CONNECT_ON_GATT_133_ERROR = 65536L;
	public static final long INIT_MODE_SCAN_CONTAIN_Android = 2L;
	public static final long INIT_MODE_SCAN_CONTAIN_BLE = 1L;
	public static final long INIT_MODE_SCAN_CONTAIN_HENG_YUN = 8L;
	public static final long INIT_MODE_SCAN_CONTAIN_MTK = 4L;
	/**
	 * Same values as INIT_MODE_DEFAULT and INIT_MODE_FULL, covering only the low four scan bits.
	 */
	public static final long INIT_MODE_SCAN_DEFAULT = 5L;
	public static final long INIT_MODE_SCAN_FULL = 15L;
	/**
	 * Connection states returned by getConnectState; no state uses the value 1, so
	 * stateToString(1) yields null.
	 */
	public static final int STATE_BOND_AUTH_IN_PROGRESS = 5;
	public static final int STATE_BOND_AUTH_REJECTED = 6;
	public static final int STATE_CONNECTED = 3;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECT_FAIL = 4;
	public static final int STATE_NONE = 0;
	public static final int STATE_PAIRING = 7;
	public static final int STATE_PAIRING_REQUEST = 8;
	public static final int STATE_PAIR_FAIL = 10;
	public static final int STATE_PAIR_SUCCESS = 9;
	private static final String TAG = "KCTBluetoothManager";
	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully
	 * constructed object, never a half-initialised one.
	 */
	private volatile static KCTBluetoothManager instance;
	/**
	 * Another single-bit flag, 1L << 52, above every other mode flag.
	 */
	public static final long INIT_MODE_INTERNAL = 4503599627370496L;
	/**
	 * Lookup tables from constant value to constant name, filled once in the static initializer
	 * and only read afterwards.
	 */
	private static final SparseArrayCompat<String> STATE_NAMES = new SparseArrayCompat<>();
	private static final SparseArrayCompat<String> DEVICE_TYPE_NAMES;
	/**
	 * Null before the first init and after destroy; every read and write happens inside a
	 * synchronized method or block on this instance, and null is what each delegating method
	 * treats as not initialised.
	 */
	private BluetoothHelper controller;
	/**
	 * Application context stored by init so the singleton holds no shorter-lived context; destroy
	 * never resets it, so the logging methods and the Uri push path still have a context
	 * afterwards.
	 */
	private Context context;
	/**
	 * Boxed so that null can mean init has not run yet, which initLeProfiles turns into an
	 * IllegalStateException.
	 */
	private Integer targetSdkVersion;
	/**
	 * Mode passed to the first init; later init calls do not change it.
	 */
	private long initMode;
	/**
	 * Bitwise union of every LE profile bit already handed to LocalBluetoothLEManager.init; bits
	 * are only ever added, never cleared, not even by destroy.
	 */
	private int leProfileMask;

	static {
		// Only states 0 and 2 through 10 are registered; any other value maps to null in
		// stateToString.
		STATE_NAMES.put(0, "STATE_NONE");
		STATE_NAMES.put(4, "STATE_CONNECT_FAIL");
		STATE_NAMES.put(3, "STATE_CONNECTED");
		STATE_NAMES.put(2, "STATE_CONNECTING");
		STATE_NAMES.put(5, "STATE_BOND_AUTH_IN_PROGRESS");
		STATE_NAMES.put(6, "STATE_BOND_AUTH_REJECTED");
		STATE_NAMES.put(7, "STATE_PAIRING");
		STATE_NAMES.put(8, "STATE_PAIRING_REQUEST");
		STATE_NAMES.put(9, "STATE_PAIR_SUCCESS");
		STATE_NAMES.put(10, "STATE_PAIR_FAIL");
		// DEVICE_TYPE_NAMES is created here rather than at its declaration, but both tables are
		// complete before any static method can read them.
		DEVICE_TYPE_NAMES = new SparseArrayCompat<>();
		DEVICE_TYPE_NAMES.put(0, "DEVICE_NONE");
		DEVICE_TYPE_NAMES.put(1, "DEVICE_BLE");
		DEVICE_TYPE_NAMES.put(2, "DEVICE_MTK");
		DEVICE_TYPE_NAMES.put(3, "DEVICE_ANDROID");
		DEVICE_TYPE_NAMES.put(131074, "DEVICE_MTK_SPP");
	}

	/**
	 * 连接方式的常量名
	 */
	public static String deviceTypeToString(int type) {
		// Returns null for a type with no entry, for example 4.
		return DEVICE_TYPE_NAMES.get(type);
	}

	/**
	 * 连接状态的常量名
	 */
	public static String stateToString(int state) {
		// Returns null for unregistered values such as 1 or 11.
		return STATE_NAMES.get(state);
	}

	/**
	 * Lazily creates the single instance with double-checked locking. The unlocked null test
	 * avoids synchronising on every call, and the second test inside the lock stops two racing
	 * threads from both constructing one. The instance is never replaced or cleared, so destroy
	 * followed by init reuses the same object and its leProfileMask.
	 */
	public static KCTBluetoothManager getInstance() {
		if (null == instance) {
			synchronized (KCTBluetoothManager.class) {
				if (null == instance) {
					instance = new KCTBluetoothManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化
	 *
	 * @param context
	 */
	public void init(Context context) {
		// Passes a null key and secret, so both are looked up in manifest meta-data, and uses
		// INIT_MODE_DEFAULT.
		init(context, null, null);
	}

	/**
	 * 初始化
	 *
	 * @param context
	 * @param mode    可选的特殊模式
	 */
	public void init(Context context, long mode) {
		// A null key and secret with a caller-chosen mode, so the meta-data lookup runs.
		init(context, null, null, mode);
	}

	/**
	 * 初始化
	 *
	 * @param context
	 * @param appKey    注册获得的 appKey
	 * @param appSecret 注册获得的 appSecret
	 */
	public void init(Context context, String appKey, String appSecret) {
		// Explicit credentials with INIT_MODE_DEFAULT; the meta-data lookup runs only if either
		// one is null.
		init(context, appKey, appSecret, INIT_MODE_DEFAULT);
	}

	/**
	 * 初始化
	 * <p>
	 * appKey 或 appSecret 为 null 时, 从 meta-data 读取
	 *
	 * @param context
	 * @param appKey    注册获得的 appKey
	 * @param appSecret 注册获得的 appSecret
	 * @param mode      可选的特殊模式
	 */
	public synchronized void init(Context context, String appKey, String appSecret, long mode) {
		// Full setup happens only while no helper exists. A repeated init ignores its context,
		// credentials and mode, and only retries LE profiles that were not yet initialised, for
		// example after the app has been granted a permission.
		if (null == controller) {
			Log.i(TAG, "init");
			// The context is stored before the logging calls below, because setLogToConsole and
			// setLogToDefaultFile return false while the context is null.
			this.context = context.getApplicationContext();
			initMode = mode;
			this.setLogToConsole(true);
			// Default-file logging is on unless the disable bit is set: mode 5 gives 5 & (1L <<
			// 48) = 0, so true is passed.
			this.setLogToDefaultFile(0 == (mode & KCTBluetoothManager.INIT_MODE_DISABLE_LOG_TO_DEFAULT_FILE));
			ApplicationInfo applicationInfo = null;
			// Meta-data is read only for a credential that is null; a credential passed in
			// explicitly is never overwritten.
			if (null == appKey || null == appSecret) {
				try {
					final PackageManager packageManager = context.getPackageManager();
					// Assigned before metaData is touched, so even if a meta-data read below
					// fails, applicationInfo still supplies targetSdkVersion.
					applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
					if (null == appKey) {
						// When the manifest declares no meta-data, ApplicationInfo.metaData is
						// null and this call throws; the catch below turns that into a warning,
						// and init continues with null credentials.
						appKey = applicationInfo.metaData.getString("com.obvelio.fundo.sdk.appKey");
						// Null and empty values are both only logged and are still passed
						// unchanged to the helper.
						if (null == appKey) {
							Log.i(TAG, "init: meta-data: com.obvelio.fundo.sdk.appKey is null");
						} else if (appKey.isEmpty()) {
							Log.w(TAG, "init: meta-data: com.obvelio.fundo.sdk.appKey is empty");
						}
					}
					if (null == appSecret) {
						appSecret = applicationInfo.metaData.getString("com.obvelio.fundo.sdk.appSecret");
						if (null == appSecret) {
							Log.i(TAG, "init: meta-data: com.obvelio.fundo.sdk.appSecret is null");
						} else if (appSecret.isEmpty()) {
							Log.w(TAG, "init: meta-data: com.obvelio.fundo.sdk.appSecret is empty");
						}
					}
				} catch (Throwable throwable) {
					// The catch warns only about credentials that are still null, so a key read
					// successfully before the failure produces no key warning.
					if (null == appKey) {
						Log.w(TAG, "init: meta-data: com.obvelio.fundo.sdk.appkey error: " + ParseUtils.describeThrowable(throwable));
					}
					if (null == appSecret) {
						Log.w(TAG, "init: meta-data: com.obvelio.fundo.sdk.appSecret error: " + ParseUtils.describeThrowable(throwable));
					}
				}
			}
			// Falls back to the application context's own ApplicationInfo when the package lookup
			// was skipped because both credentials were given, or failed before applicationInfo
			// was assigned.
			targetSdkVersion = (null != applicationInfo) ? applicationInfo.targetSdkVersion : this.context.getApplicationInfo().targetSdkVersion;

			// Must come after the targetSdkVersion assignment, because initLeProfiles throws while
			// that field is null.
			initLeProfiles();

			WearableManager wearableManager = WearableManager.getInstance();
			// A failed WearableManager init is only logged; the helper is created regardless.
			boolean initSuccess = wearableManager.init(
					Boolean.TRUE,
					this.context,
					"we had",
					Utils.getResourceId(this.context, "xml", "wearable_config"));
			if (initSuccess)
				Log.i(TAG, "init: WearableManager.getInstance().init result success");
			else
				Log.e(TAG, "init: WearableManager.getInstance().init result failure");
			// Assigned last. Readers take the same lock, so they see either no helper or a helper
			// created after every step above.
			controller = new BluetoothHelper(this.context, appKey, appSecret, initMode, targetSdkVersion);
		} else {
			// Already initialised: only pick up LE profiles whose permissions have been granted
			// since the last call.
			initLeProfiles();
		}
	}

	/**
	 * 初始化 LE profiles, 只初始化尚未初始化的 profile
	 *
	 * @return 是否已有 profile 被初始化
	 */
	public synchronized boolean initLeProfiles() {
		// Local copy of the boxed field; null means init has not yet stored a target SDK.
		Integer targetSdk = this.targetSdkVersion;
		if (null == targetSdk) {
			throw new IllegalStateException("initLeProfiles: not init. please call init(Context context)");
		}
		// 511 sets the nine bits 1, 2, 4 … 256, which are exactly the bits the loop below
		// considers.
		int profiles = 511;
		// The permission checks run only when both the platform and the app's target SDK are at
		// least 31; below that, all nine bits stay allowed.
		if (Build.VERSION.SDK_INT >= 31 && targetSdk >= 31) {
			// A result other than 0 (PERMISSION_GRANTED) for BLUETOOTH_CONNECT blocks every
			// profile, so the READ_PHONE_STATE check below can then only clear a bit that is
			// already 0.
			if (ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != 0) {
				Log.i(TAG, "initLeProfiles: no BLUETOOTH_CONNECT permission");
				profiles = 0;
			}
			if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") != 0) {
				Log.i(TAG, "initLeProfiles: no READ_PHONE_STATE permission");
				// Without READ_PHONE_STATE only bit 0x20 is withheld: 511 & ~0x20 = 479, so the
				// other eight profiles still initialise.
				profiles &= ~0x20;
			}
		}
		// 挑出允许但还未初始化的 profile 位
		int newProfiles = 0;
		// Walks the nine single bits 1 to 256 and keeps those that are allowed now but not yet in
		// leProfileMask; for example, a mask of 479 with profiles now 511 yields newProfiles =
		// 0x20.
		for (int bit = 1; bit <= 256; bit <<= 1) {
			if ((profiles & bit) != 0 && (leProfileMask & bit) == 0) {
				newProfiles |= bit;
			}
		}
		// LocalBluetoothLEManager.init receives only the new bits, so each profile bit is handed
		// over at most once for this instance. The mask is widened before that call and stays
		// widened even if the call throws.
		if (newProfiles != 0) {
			int mask = leProfileMask;
			if (newProfiles != mask) {
				leProfileMask = mask | newProfiles;
				LocalBluetoothLEManager.getInstance().init(context, newProfiles);
				return true;
			}
		}
		// Nothing new to add: the result reports whether any profile was ever initialised. With
		// BLUETOOTH_CONNECT denied on the very first call, profiles is 0, newProfiles is 0, and
		// false is returned.
		return leProfileMask != 0;
	}

	/**
	 * 销毁
	 */
	public synchronized void destroy() {
		Log.i(TAG, "destroy KctBluetooth");
		// The helper is released and the field cleared under the lock, so later callers take the
		// not-initialised path. WearableManager is destroyed only when a helper existed, so a
		// second destroy only logs. The context, targetSdkVersion, initMode and leProfileMask are
		// kept.
		BluetoothHelper helper = controller;
		if (null != helper) {
			helper.release();
			controller = null;
			WearableManager.getInstance().destroy();
		}
	}

	/**
	 * 连接设备
	 *
	 * @param device 蓝牙设备
	 */
	public void connect(BluetoothDevice device) {
		// Defaults to type DEVICE_BLE, then to hidPrivateFirst false.
		this.connect(device, DEVICE_BLE);
	}

	/**
	 * 连接设备
	 *
	 * @param device 蓝牙设备
	 * @param type   连接方式
	 */
	public void connect(BluetoothDevice device, int type) {
		this.connect(device, type, false);
	}

	/**
	 * 连接设备
	 *
	 * @param device 蓝牙设备
	 * @param type   连接方式
	 */
	public void connect(BluetoothDevice device, int type, boolean hidPrivateFirst) {
		// Resolves to the four-argument BluetoothLeDevice overload, so hidPrivateFirst is
		// autoboxed and passed as explicitlySoftBond. BluetoothDevice callers therefore always
		// pass a non-null value (false by default), while connect(BluetoothLeDevice) passes null.
		this.connect(new BluetoothLeDevice(device, type), hidPrivateFirst, false, false);
	}

	/**
	 * 连接设备
	 *
	 * @param device 蓝牙设备
	 * @param type   连接方式
	 */
	public void connect(BluetoothDevice device, int type, boolean hidPrivateFirst, boolean needPairBeforeOnGatt, boolean onlyBond) {
		// hidPrivateFirst again lands in the explicitlySoftBond slot, followed by the two pairing
		// flags.
		this.connect(new BluetoothLeDevice(device, type), hidPrivateFirst, needPairBeforeOnGatt, onlyBond);
	}

	/**
	 * 连接设备
	 *
	 * @param device
	 */
	public void connect(BluetoothLeDevice device) {
		// No pairing flags; continues to the three-argument form, which supplies a null
		// explicitlySoftBond.
		this.connect(device, false, false);
	}

	/**
	 * 连接设备
	 *
	 * @param device 蓝牙设备
	 */
	public void connect(BluetoothLeDevice device, boolean needPairBeforeOnGatt, boolean onlyBond) {
		this.connect(device, null, needPairBeforeOnGatt, onlyBond);
	}

	/**
	 * 连接设备
	 *
	 * @param device 蓝牙设备
	 */
	public void connect(BluetoothLeDevice device, @Nullable Boolean explicitlySoftBond, boolean needPairBeforeOnGatt, boolean onlyBond) {
		// Catches only a null BluetoothLeDevice passed in directly; the BluetoothDevice overloads
		// always build a new wrapper, which is never null here.
		if (null == device) {
			Log.w(TAG, "BluetoothLeDevice is null");
			return;
		}
		BluetoothHelper helper;
		// The lock is held only while reading the field; the connect call itself runs unlocked, so
		// a slow helper call does not block init, destroy or other callers. Reading under the lock
		// that init and destroy use makes their latest assignment visible to this thread.
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return;
			}
		}
		helper.connect(device, explicitlySoftBond, needPairBeforeOnGatt, onlyBond);
	}

	/**
	 * HID 连接
	 */
	@Deprecated
	public boolean hidConnect(BluetoothDevice device) {
		// Same read-under-lock pattern; before init it returns false instead of attempting to
		// pair.
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "hidConnect: not init. please call init(Context context)");
				return false;
			}
		}
		return helper.pairDevice(device);
	}

	/**
	 * HID 断开
	 */
	@Deprecated
	public boolean hidDisConnect(BluetoothDevice device) {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "hidDisConnect: not init. please call init(Context context)");
				return false;
			}
		}
		// Delegates to unpairOrFallback, whereas unPair uses unpairDevice.
		return helper.unpairOrFallback(device);
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return;
			}
		}
		// Differs from disConnect_a2d only in its arguments: no specific device, and true instead
		// of false as the second argument.
		helper.disconnect(null, true);
	}

	/**
	 * 扫描设备
	 */
	public void scanDevice(boolean scan) {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return;
			}
		}
		// Starting and stopping both go through this one helper call, selected by the flag.
		helper.scanDevice(scan);
	}

	/**
	 * 开始扫描
	 */
	public boolean startScan(@Nullable ScanSettings settings, @NonNull ScanCallback callback) throws IllegalArgumentException, IllegalStateException {
		// A null callback is rejected before the init check, so this throws even before init,
		// while having no helper only yields false.
		if (null == callback) {
			throw new IllegalArgumentException("callback is null");
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		return helper.startScan(settings, callback);
	}

	/**
	 * 开始扫描
	 */
	public boolean startScan(@Nullable List<ScanFilter> filters, @Nullable ScanSettings settings, @NonNull ScanCallback callback) throws IllegalArgumentException, IllegalStateException {
		if (null == callback) {
			throw new IllegalArgumentException("callback is null");
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		// Filters and settings may be null and are passed on as they are.
		return helper.startScan(filters, settings, callback);
	}

	/**
	 * 停止扫描
	 */
	public void stopScan(@NonNull ScanCallback callback) throws IllegalArgumentException {
		// A null callback is rejected before the init check, as in startScan; before init a
		// non-null callback is only logged, and nothing is stopped.
		if (null == callback) {
			throw new IllegalArgumentException("callback is null");
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return;
			}
		}
		helper.stopScan(callback);
	}

	/**
	 * 获取当前连接的设备
	 */
	public BluetoothDevice getConnectDevice() {
		final BluetoothLeDevice leDevice = getConnectLeDevice();
		// Null both when the manager is not initialised and when the helper reports no target
		// device.
		return null != leDevice ? leDevice.getDevice() : null;
	}

	/**
	 * 获取当前连接的设备
	 */
	public BluetoothLeDevice getConnectLeDevice() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return null;
			}
		}
		return helper.getTargetDevice();
	}

	/**
	 * 获取设备连接状态
	 */
	public int getConnectState() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				// Before init this reports STATE_NONE, the same value as a real idle state, so
				// callers cannot tell the two apart from the result.
				return STATE_NONE;
			}
		}
		return helper.getConnectState();
	}

	/**
	 * 获取已连接的设备列表
	 */
	public List<BluetoothLeDevice> getConnectedLeDevices() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				// Returns null, not an empty list, before init; callers must check for null.
				return null;
			}
		}
		return helper.getConnectedDevices();
	}

	/**
	 * 获取设备连接方式
	 *
	 * @return 连接方式
	 * {@link #DEVICE_NONE}
	 * {@link #DEVICE_BLE}
	 * {@link #DEVICE_MTK}
	 * {@link #DEVICE_ANDROID}
	 * {@link #DEVICE_MTK_SPP}
	 */
	public int getDeviceType() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				// DEVICE_NONE before init, the same value the helper may report for no connection.
				return DEVICE_NONE;
			}
		}
		return helper.getDeviceType();
	}

	/**
	 * 获取设备GPS芯片类型
	 */
	public int getGPSChipType() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "getGPSChipType: not init. please call init(Context context)");
				// 0 before init; getAGPS_data() without a chip type then passes this 0 on.
				return 0;
			}
		}
		return helper.getGpsChipType();
	}

	//--------------------------------------- 协议通信函数 --------------------------------------\\

	/**
	 * 数据压缩算法1
	 *
	 * @return 压缩后的字节数组
	 */
	public byte[] cmprs1(final byte[] need_cprs_data) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return null;
			}
		}
		// Returns null before init; exceptions thrown by the helper reach the caller.
		return helper.transformBytes(need_cprs_data);
	}

	/**
	 * 数据压缩算法1
	 */
	public void cmprs1(InputStream need_cprs, OutputStream result, int count) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return;
			}
		}
		// Before init the stream variant returns without reading or writing anything, so the
		// output stays empty and no exception signals it.
		helper.compressStream(need_cprs, result, count);
	}

	/**
	 * 数据解压缩算法1
	 *
	 * @param dcp_data 需要解压缩的数据
	 * @return 解压后的字节数组
	 */
	public byte[] dcmprs1(final byte[] dcp_data, int dcp_count) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return null;
			}
		}
		// dcp_count is forwarded unchanged; this method does not check it against the array
		// length.
		return helper.decompress(dcp_data, dcp_count);
	}

	/**
	 * 数据解压缩算法1
	 */
	public void dcmprs1(InputStream need_dcp, OutputStream result, int count) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return;
			}
		}
		// The same silent no-op before init as the compressing stream variant.
		helper.decompressStream(need_dcp, result, count);
	}

	/**
	 * 向设备发送一条数据
	 *
	 * @param send 发送的数据
	 * @return true表示发送成功，false失败
	 */
	public boolean sendCommand_a2d(final byte[] send) {
		// The overload chain defaults needResponseBytes to true, then timeoutMs to null, then
		// offer_if_command_runing to true.
		return sendCommand_a2d(send, true);
	}

	/**
	 * 向设备发送一条数据
	 *
	 * @param send 发送的数据内容
	 * @return true表示发送成功，false失败
	 */
	public boolean sendCommand_a2d(final byte[] send, boolean needResponseBytes) {
		return sendCommand_a2d(send, needResponseBytes, null);
	}

	/**
	 * 向设备发送一条数据
	 *
	 * @param send      发送的数据内容
	 * @param timeoutMs 发送超时, 单位：毫秒
	 * @return true表示发送成功，false失败
	 */
	public boolean sendCommand_a2d(final byte[] send, boolean needResponseBytes, Long timeoutMs) {
		// A null literal as the third argument selects this Long overload, because the boolean
		// overload cannot accept null.
		return sendCommand_a2d(send, needResponseBytes, timeoutMs, true);
	}

	/**
	 * 向设备发送一条数据
	 *
	 * @param send 发送的数据内容
	 * @return true表示发送成功，false失败
	 */
	public boolean sendCommand_a2d(final byte[] send, boolean needResponseBytes, boolean offer_if_command_runing) {
		// The boolean overload leaves timeoutMs null, the same value the shorter forms use.
		return sendCommand_a2d(send, needResponseBytes, null, offer_if_command_runing);
	}

	/**
	 * 向设备发送一条数据
	 *
	 * @param send      发送的数据内容
	 * @param timeoutMs 发送超时, 单位：毫秒
	 * @return true表示发送成功，false失败
	 */
	public boolean sendCommand_a2d(final byte[] send, boolean needResponseBytes, Long timeoutMs, boolean offer_if_command_runing) {
		// Null and zero-length payloads are refused before the init check, so they return false
		// even when initialised, and nothing is sent.
		if (null == send) {
			Log.d(TAG, "the data is null");
			return false;
		} else if (0 == send.length) {
			Log.d(TAG, "the data is empty");
			return false;
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		return helper.sendToDevice(send, needResponseBytes, timeoutMs, offer_if_command_runing);
	}

	//--------------------------------------- 协议通信函数 --------------------------------------\\

	/**
	 * 断开与设备连接
	 */
	public void disConnect_a2d() {
		// Passes a null device with false as the second argument; close passes true instead.
		disConnect_a2d(null);
	}

	/**
	 * 断开与设备连接
	 */
	public void disConnect_a2d(BluetoothLeDevice device) {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return;
			}
		}
		Log.i(TAG, "disConnect_a2d");
		helper.disconnect(device, false);
	}

	/**
	 * 获取设备支持的一次性传输最大数据包长度
	 *
	 * @return 一次性传输最大数据包长度
	 */
	@IntRange(from = 190L, to = 65535L)
	public int getSupportedPktLength() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				// Returns 190 before init, the lower bound of the declared range.
				return 190;
			}
		}
		return helper.getPacketLength();
	}

	/**
	 * 获取设备支持的MTU
	 *
	 * @return MTU
	 */
	@IntRange(from = 23L, to = 517L)
	public int getMtu() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				// Before init this returns the minimum 23 directly, without the 3-byte addition
				// applied to helper values; for example, a helper value of 244 becomes 247.
				return 23;
			}
		}
		// 加上 3 字节 ATT 头
		return helper.getMtu() + 3;
	}

	/**
	 * 是否已交换数据包长度
	 */
	public boolean isPktLengthExchanged() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "isPktLengthExchanged: not init. please call init(Context context)");
				return false;
			}
		}
		// Delegates to isConnectionReady; returns false before init.
		return helper.isConnectionReady();
	}

	/**
	 * @deprecated use {@link #getMtu()}
	 */
	@Deprecated
	public int getBluetoothGattMtu() {
		// Same value as getMtu, including its 3-byte addition.
		return getMtu();
	}

	//--------------------------------------- 固件升级相关 --------------------------------------\\

	/**
	 * 注册固件升级监听
	 *
	 * @param l 监听
	 */
	@Deprecated
	public void registerDFUProgressListener(IDFUProgressCallback l) {
		// The listener is forwarded without a null check.
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return;
			}
		}
		helper.registerDfuListener(l);
	}

	/**
	 * 移除固件升级监听
	 */
	@Deprecated
	public void unregisterDFUProgressListener() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return;
			}
		}
		// Takes no listener argument, unlike unregisterListener for connection listeners.
		helper.unregisterDfuListener();
	}

	/**
	 * 检查固件升级
	 */
	@Deprecated
	@Nullable
	public String checkDFU_upgrade(int type) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "checkDFU_upgrade: not init. please call init(Context context)");
				return null;
			}
		}
		// The int type is forwarded to fetchFieldValue; returns null before init.
		return helper.fetchFieldValue(type);
	}

	/**
	 * 开始固件升级
	 *
	 * @param firmwarePath 固件文件路径
	 * @param address      蓝牙地址
	 */
	@Deprecated
	public KCTDFUServiceController upgrade_DFU(@NonNull String firmwarePath, @NonNull String address) throws IllegalArgumentException {
		// Every public upgrade_DFU overload defaults rebootDfu to false and ends in one of the two
		// private methods below.
		return upgrade_DFU(firmwarePath, address, false);
	}

	/**
	 * 开始固件升级
	 *
	 * @param firmwarePath 固件文件路径
	 * @param address      设备地址
	 * @return 固件升级Controller
	 */
	@Deprecated
	public KCTDFUServiceController upgrade_DFU(@NonNull String firmwarePath, @NonNull String address, boolean rebootDfu) throws IllegalArgumentException {
		// The path is wrapped in a File here without an existence check; a bad path only shows up
		// inside startDfu.
		return upgradeDfuInternal(null, new File(firmwarePath), address, rebootDfu);
	}

	/**
	 * 开始固件升级
	 *
	 * @param firmwareFile 固件文件
	 * @param address      蓝牙地址
	 */
	@Deprecated
	public KCTDFUServiceController upgrade_DFU(@NonNull File firmwareFile, @NonNull String address) throws IllegalArgumentException {
		return upgrade_DFU(firmwareFile, address, false);
	}

	/**
	 * 开始固件升级
	 *
	 * @param firmwareFile 固件文件
	 * @param address      设备地址
	 * @return 固件升级Controller
	 */
	@Deprecated
	public KCTDFUServiceController upgrade_DFU(@NonNull File firmwareFile, @NonNull String address, boolean rebootDfu) throws IllegalArgumentException {
		return upgradeDfuInternal(null, firmwareFile, address, rebootDfu);
	}

	/**
	 * 开始固件升级
	 *
	 * @param firmwareUri 固件文件Uri
	 * @param address     蓝牙地址
	 */
	@Deprecated
	public KCTDFUServiceController upgrade_DFU(@NonNull Uri firmwareUri, @NonNull String address) throws IllegalArgumentException {
		return upgrade_DFU(firmwareUri, address, false);
	}

	/**
	 * 开始固件升级
	 *
	 * @param firmwareUri 固件文件Uri
	 * @param address     设备地址
	 * @return 固件升级Controller
	 */
	@Deprecated
	public KCTDFUServiceController upgrade_DFU(@NonNull Uri firmwareUri, @NonNull String address, boolean rebootDfu) throws IllegalArgumentException {
		return upgradeDfuInternal(firmwareUri, null, address, rebootDfu);
	}

	/**
	 * 开始固件升级
	 *
	 * @param uri     固件文件Uri
	 * @param file    固件文件
	 * @param address 设备地址
	 * @return 固件升级Controller, 参数无效或未初始化时为null
	 */
	@Deprecated
	private KCTDFUServiceController upgradeDfuInternal(@Nullable Uri uri, @Nullable File file, @NonNull String address, boolean rebootIfDFU) throws IllegalArgumentException {
		// Invalid input yields null, the same result as having no helper, so a null return does
		// not say which check failed. The uri/file pair is checked first, then the address, then
		// initialisation.
		if (null == uri && null == file) {
			Log.e(TAG, "one of Uri and File must non null");
			return null;
		}
		// TextUtils.isEmpty is true for null as well as an empty string.
		if (TextUtils.isEmpty(address)) {
			Log.e(TAG, "address is empty");
			return null;
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return null;
			}
		}
		// The uri and file are passed as given; when both are non-null, the choice between them is
		// left to startDfu.
		return helper.startDfu(uri, file, address, rebootIfDFU);
	}

	/**
	 * 开始固件升级
	 *
	 * @param firmwareUri 固件文件Uri
	 * @param device      设备信息
	 * @return 固件升级Controller
	 */
	@Deprecated
	public KCTDFUServiceController upgrade_DFU(@NonNull Uri firmwareUri, @NonNull BluetoothDevice device) {
		return upgrade_DFU(firmwareUri, device, false);
	}

	/**
	 * 开始固件升级
	 *
	 * @param firmwareUri 固件文件Uri
	 * @param device      设备信息
	 * @return 固件升级Controller
	 */
	@Deprecated
	public KCTDFUServiceController upgrade_DFU(@NonNull Uri firmwareUri, @NonNull BluetoothDevice device, boolean rebootDfu) {
		// The device-based overloads mirror the address-based ones but validate a BluetoothDevice
		// instead of an address string.
		return upgradeDfuInternalForDevice(firmwareUri, null, device, rebootDfu);
	}

	/**
	 * 开始固件升级
	 *
	 * @param firmwareFile 固件文件
	 * @param device       设备信息
	 * @return 固件升级Controller
	 */
	@Deprecated
	public KCTDFUServiceController upgrade_DFU(@NonNull File firmwareFile, @NonNull BluetoothDevice device) {
		return upgrade_DFU(firmwareFile, device, false);
	}

	/**
	 * 开始固件升级
	 *
	 * @param firmwareFile 固件文件
	 * @param device       设备信息
	 * @return 固件升级Controller
	 */
	@Deprecated
	public KCTDFUServiceController upgrade_DFU(@NonNull File firmwareFile, @NonNull BluetoothDevice device, boolean rebootDfu) {
		return upgradeDfuInternalForDevice(null, firmwareFile, device, rebootDfu);
	}

	/**
	 * 开始固件升级
	 *
	 * @param firmwarePath 固件文件路径
	 * @param device       设备信息
	 * @return 固件升级Controller
	 */
	@Deprecated
	public KCTDFUServiceController upgrade_DFU(@NonNull String firmwarePath, @NonNull BluetoothDevice device) {
		return upgrade_DFU(firmwarePath, device, false);
	}

	/**
	 * 开始固件升级
	 *
	 * @param firmwarePath 固件文件路径
	 * @param device       设备信息
	 * @return 固件升级Controller
	 */
	@Deprecated
	public KCTDFUServiceController upgrade_DFU(@NonNull String firmwarePath, @NonNull BluetoothDevice device, boolean rebootDfu) {
		// The path is wrapped in a File without a check, as in the address-based String overload.
		return upgradeDfuInternalForDevice(null, new File(firmwarePath), device, rebootDfu);
	}

	/**
	 * 开始固件升级
	 *
	 * @param uri    固件文件Uri
	 * @param file   固件文件
	 * @param device 设备信息
	 * @return 固件升级Controller, 参数无效或未初始化时为null
	 */
	@Deprecated
	private KCTDFUServiceController upgradeDfuInternalForDevice(@Nullable Uri uri, @Nullable File file, @NonNull BluetoothDevice device, boolean rebootIfDFU) {
		if (null == uri && null == file) {
			Log.e(TAG, "one of Uri and File must non null");
			return null;
		}
		// The device is checked after the uri/file pair, and both checks come before the init
		// check.
		if (null == device) {
			Log.e(TAG, "device is null");
			return null;
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return null;
			}
		}
		return helper.startDfu(uri, file, device, rebootIfDFU);
	}
	//--------------------------------------- 固件升级相关 --------------------------------------\\

	//--------------------------------------- Flash相关 --------------------------------------\\

	/**
	 * 获取Flash数据
	 *
	 * @return 字节数据
	 */
	@Deprecated
	public byte[] getFlash_data() throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "getFlash_data: not init. please call init(Context context)");
				return null;
			}
		}
		// Delegates to loadFontData; returns null before init.
		return helper.loadFontData();
	}
	//--------------------------------------- Flash相关 --------------------------------------\\

	//--------------------------------------- BK相关 --------------------------------------\\

	/**
	 * 获取BK DFU数据
	 */
	@Deprecated
	public String getDFU_dataForBK(int id) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "getDFU_dataForBK: not init. please call init(Context context)");
				return null;
			}
		}
		// Delegates to fetchConfigText with the id; returns null before init.
		return helper.fetchConfigText(id);
	}
	//--------------------------------------- BK相关 --------------------------------------\\

	/**
	 * 获取DFU数据
	 *
	 * @return 字节数据 or null
	 */
	@Deprecated
	@Nullable
	public byte[] getDFU_data(int id) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "getDFU_data: not init. please call init(Context context)");
				return null;
			}
		}
		// Delegates to fetchConfigBytes with the id; returns null before init.
		return helper.fetchConfigBytes(id);
	}

	/**
	 * 判断设备是否处于升级模式
	 */
	public boolean isDfuMode() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "isDfuMode: not init. please call init(Context context)");
				return false;
			}
		}
		// Reports the helper's isDfuSupported result; returns false before init.
		return helper.isDfuSupported();
	}

	/**
	 * 获取固件最新版本信息
	 *
	 * @return 最新版本信息
	 */
	public FirmwareVersion getNewestFirmwareVersion(int type, @Nullable String appKey) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "getNewestFirmwareVersion: not init. please call init(Context context)");
				return null;
			}
		}
		// appKey may be null and is forwarded unchanged.
		return helper.checkFirmwareVersion(type, appKey);
	}

	/**
	 * 下载固件
	 *
	 * @param firmwareVersion 需要下载的固件信息
	 * @return 下载到本地的固件文件
	 */
	public File downloadFirmware(FirmwareVersion firmwareVersion) throws Exception {
		// The argument check precedes the init check, so a null version always throws, while
		// having no helper returns null.
		if (null == firmwareVersion) {
			Log.d(TAG, "downloadFirmware: the FirmwareVersion is null");
			throw new IllegalArgumentException("the FirmwareVersion is null");
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "downloadFirmware: not init. please call init(Context context)");
				return null;
			}
		}
		return helper.downloadFirmware(firmwareVersion);
	}

	/**
	 * 获取设备天气支持的类型
	 */
	public int getWeatherSupportType() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return 0;
			}
		}
		// Returns 0 before init.
		return helper.getWeatherSupportType();
	}

	/**
	 * 获取设备闹钟版本
	 *
	 * @return 未初始化时为0
	 */
	public int getAlarmClockVersion() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "getAlarmClockVersion: not init. please call init(Context context)");
				return 0;
			}
		}
		// Returns 0 before init, as documented above.
		return helper.getAlarmClockVersion();
	}

	/**
	 * 解除与设备的绑定
	 */
	public boolean unPair(BluetoothDevice device) {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		// Delegates to unpairDevice; hidDisConnect uses unpairOrFallback instead.
		return helper.unpairDevice(device);
	}

	// -------------------------------------- 日志控制 -------------------------------------- \\

	/**
	 * 是否启用日志控制台输出
	 *
	 * @return true 设置成功, false 没有初始化
	 */
	public boolean setLogToConsole(boolean consoleOut) {
		// The logging methods test the stored context, not the helper, so they work from inside
		// init once the context is stored and also after destroy, but not before the first init.
		synchronized (this) {
			if (null == context) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		// Log.getInstance is called outside the lock, using the context checked above.
		Log.getInstance(context).setLogToConsole(consoleOut);
		return true;
	}

	/**
	 * 是否启动日志文件输出到默认存储位置
	 */
	public boolean setLogToDefaultFile(boolean fileOut) {
		synchronized (this) {
			if (null == context) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		// Returns the logger's own result, unlike setLogToConsole, which always reports true once
		// a context exists.
		return Log.getInstance(context).setLogToDefaultFile(fileOut);
	}

	/**
	 * 注册日志输出到文件
	 *
	 * @param file 目标文件
	 * @return true注册成功
	 */
	public boolean registerLogTo(File file) throws IOException {
		// A null file returns false before the init check, so it is refused even when initialised.
		if (null == file) {
			Log.w(TAG, "File is null");
			return false;
		}
		synchronized (this) {
			if (null == context) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		return Log.getInstance(context).addLogFile(file);
	}

	/**
	 * 注册日志向指定日志记录器输出
	 *
	 * @param iLogger 日志记录器
	 * @return true注册成功
	 */
	public boolean registerLogTo(ILogger iLogger) {
		// A null logger returns false before the init check.
		if (null == iLogger) {
			Log.w(TAG, "ILogger is null");
			return false;
		}
		synchronized (this) {
			if (null == context) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		return Log.getInstance(context).addLogger(iLogger);
	}

	/**
	 * 删除注册日志文件输出
	 *
	 * @param file 目标文件
	 * @return true删除成功
	 */
	public boolean unregisterLogTo(File file) {
		if (null == file) {
			Log.w(TAG, "File is null");
			return false;
		}
		synchronized (this) {
			if (null == context) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		return Log.getInstance(context).removeLogFile(file);
	}

	/**
	 * 删除指定日志记录器
	 *
	 * @param iLogger 日志记录器
	 * @return true删除成功
	 */
	public boolean unregisterLogTo(ILogger iLogger) {
		if (null == iLogger) {
			Log.w(TAG, "ILogger is null");
			return false;
		}
		synchronized (this) {
			if (null == context) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		return Log.getInstance(context).removeLogger(iLogger);
	}

	/**
	 * 移除所有日志文件记录
	 */
	public boolean unregisterLogToFiles() {
		synchronized (this) {
			if (null == context) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		// Always reports true once a context exists; the removal itself returns nothing to
		// inspect.
		Log.getInstance(context).removeLogFiles();
		return true;
	}

	/**
	 * 移除所有日志记录器
	 */
	public boolean unregisterLogToILoggers() {
		synchronized (this) {
			if (null == context) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		Log.getInstance(context).removeLoggers();
		return true;
	}

	// -------------------------------------- 日志控制 -------------------------------------- \\

	/**
	 * 设置监听实例
	 *
	 * @param l
	 */
	public void registerListener(IConnectListener l) {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return;
			}
		}
		// The listener is forwarded without a null check.
		helper.addConnectListener(l);
	}

	/**
	 * 清除监听实例
	 */
	public void unregisterListener(IConnectListener l) {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return;
			}
		}
		helper.removeConnectListener(l);
	}

	/**
	 * Delegates to getConfigInts with both versions; returns null before init.
	 */
	public int[] getEcgData(int ecgVersion, int tempVersion) {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return null;
			}
		}
		return helper.getConfigInts(ecgVersion, tempVersion);
	}

	/**
	 * The single-version form uses getSettingsArray instead; it also returns null before init.
	 */
	public int[] getEcgData(int ecgVersion) {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return null;
			}
		}
		return helper.getSettingsArray(ecgVersion);
	}

	@Deprecated
	public void setDilog(boolean isDialog, DialogCallback dialog) {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return;
			}
		}
		// Delegates to onScanEvent with both arguments unchanged.
		helper.onScanEvent(isDialog, dialog);
	}

	/**
	 * 清除配对认证信息
	 */
	public void cleanBondAuthInfo() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return;
			}
		}
		Log.i(TAG, "cleanBondAuthInfo()");
		// Logged before delegating to clearLastDevice, so the log records the call even if the
		// helper throws.
		helper.clearLastDevice();
	}

	// ------------------------------------- Watch Face Push ---------------------------------- \\

	/**
	 * 推送数据至flash
	 *
	 * @param type    数据类型
	 * @param subType 数据子类型
	 * @param data    需要推送的数据
	 * @return 返回推送控制器
	 */
	public PushFlashDataController pushFlashData(int type, int subType, byte[] data, PushFlashDataCallback pushFlashDataCallback) throws Exception {
		// The byte-array chain defaults offset to 0, then priority and timeoutMs to null.
		return pushFlashData(type, subType, data, 0, pushFlashDataCallback);
	}

	public PushFlashDataController pushFlashData(int type, int subType, byte[] data, int offset, PushFlashDataCallback pushFlashDataCallback) throws Exception {
		return pushFlashData(type, subType, data, offset, null, null, pushFlashDataCallback);
	}

	public PushFlashDataController pushFlashData(int type, int subType, byte[] data, int offset, Integer priority, Long timeoutMs, PushFlashDataCallback pushFlashDataCallback) throws Exception {
		if (null == data) {
			Log.d(TAG, "pushFlashData: the data is null");
			throw new IllegalArgumentException("the data is null");
		}
		// Empty data is only logged at verbose level and is still pushed.
		if (0 == data.length) {
			Log.v(TAG, "pushFlashData: the data is empty");
		}
		// An offset equal to data.length passes, e.g. 10 bytes with offset 10 leaves nothing after
		// the offset; a negative offset is rejected later by pushFlashDataInternal after widening
		// to long.
		if (offset > data.length) {
			Log.d(TAG, "pushFlashData: the offset is greater than data.length");
			throw new IllegalArgumentException("the offset greater than data.length");
		}
		// Resolves to the InputStream overload, so needClose is false; closing a
		// ByteArrayInputStream has no effect in any case.
		return pushFlashData(type, subType, new ByteArrayInputStream(data), offset, priority, timeoutMs, pushFlashDataCallback);
	}

	/**
	 * 推送文件至flash
	 *
	 * @param type    数据类型
	 * @param subType 数据子类型
	 * @param file    需要推送的文件
	 * @return 返回推送控制器
	 */
	public PushFlashDataController pushFlashData(int type, int subType, File file, PushFlashDataCallback pushFlashDataCallback) throws Exception {
		// The file chain defaults offset to 0, then priority and timeoutMs to null.
		return pushFlashData(type, subType, file, 0, pushFlashDataCallback);
	}

	public PushFlashDataController pushFlashData(int type, int subType, File file, int offset, PushFlashDataCallback pushFlashDataCallback) throws Exception {
		return pushFlashData(type, subType, file, offset, null, null, pushFlashDataCallback);
	}

	/**
	 * 推送文件至flash
	 * <p>
	 * 成功时文件流交由推送流程关闭, 失败时在此关闭
	 */
	public PushFlashDataController pushFlashData(int type, int subType, File file, int offset, Integer priority, Long timeoutMs, PushFlashDataCallback pushFlashDataCallback) throws Exception {
		if (null == file) {
			Log.d(TAG, "pushFlashData: the file is null");
			throw new IllegalArgumentException("the file is null");
		}
		InputStream fileInputStream = null;
		try {
			// The file is opened inside the try, so a FileNotFoundException also reaches the
			// catch, where the still-null stream is skipped.
			fileInputStream = new FileInputStream(file);
			// needClose true hands the stream to the push once pushFlashDataInternal returns
			// normally; the offset is not compared with the file size here.
			return this.pushFlashDataInternal(type, subType, fileInputStream, true, offset, priority, timeoutMs, pushFlashDataCallback);
		} catch (Throwable throwable) {
			// Any failure, including the argument and init checks in pushFlashDataInternal, closes
			// the file here and rethrows the original throwable; an error while closing is
			// swallowed so it cannot replace that throwable.
			try {
				if (null != fileInputStream) {
					fileInputStream.close();
				}
			} catch (Throwable ignored) {
			}
			throw throwable;
		}
	}

	/**
	 * The Uri chain defaults offset to 0, then priority and timeoutMs to null.
	 */
	public PushFlashDataController pushFlashData(int type, int subType, Uri fileUri, PushFlashDataCallback pushFlashDataCallback) throws Exception {
		return pushFlashData(type, subType, fileUri, 0, pushFlashDataCallback);
	}

	public PushFlashDataController pushFlashData(int type, int subType, Uri fileUri, int offset, PushFlashDataCallback pushFlashDataCallback) throws Exception {
		return pushFlashData(type, subType, fileUri, offset, null, null, pushFlashDataCallback);
	}

	/**
	 * 推送文件至flash
	 * <p>
	 * 成功时文件流交由推送流程关闭, 失败时在此关闭
	 */
	public PushFlashDataController pushFlashData(int type, int subType, Uri fileUri, int offset, Integer priority, Long timeoutMs, PushFlashDataCallback pushFlashDataCallback) throws Exception {
		if (null == fileUri) {
			Log.d(TAG, "pushClockDial: the file Uri is null");
			throw new IllegalArgumentException("the file Uri is null");
		}
		InputStream fileInputStream = null;
		try {
			// Uses the stored context without the lock; before the first init it is null, so this
			// throws and the exception is rethrown below. If the resolver returns null,
			// pushFlashDataInternal rejects it with IllegalArgumentException.
			fileInputStream = this.context.getContentResolver().openInputStream(fileUri);
			return this.pushFlashDataInternal(type, subType, fileInputStream, true, offset, priority, timeoutMs, pushFlashDataCallback);
		} catch (Throwable throwable) {
			if (null != fileInputStream) {
				try {
					fileInputStream.close();
				} catch (Throwable ignored) {
				}
			}
			throw throwable;
		}
	}

	/**
	 * 推送文件流至flash
	 */
	public PushFlashDataController pushFlashData(int type, int subType, InputStream inputStream, PushFlashDataCallback pushFlashDataCallback) throws Exception {
		// The InputStream chain defaults offset to 0L, then priority and timeoutMs to null.
		return pushFlashData(type, subType, inputStream, 0L, pushFlashDataCallback);
	}

	public PushFlashDataController pushFlashData(int type, int subType, InputStream inputStream, long offset, PushFlashDataCallback pushFlashDataCallback) throws Exception {
		return pushFlashData(type, subType, inputStream, offset, null, null, pushFlashDataCallback);
	}

	public PushFlashDataController pushFlashData(int type, int subType, InputStream inputStream, long offset, Integer priority, Long timeoutMs, PushFlashDataCallback pushFlashDataCallback) throws Exception {
		// needClose false: the caller keeps ownership of its stream and must close it.
		return this.pushFlashDataInternal(type, subType, inputStream, false, offset, priority, timeoutMs, pushFlashDataCallback);
	}

	/**
	 * 推送文件流至flash
	 *
	 * @param needClose 是否需要关闭文件流
	 */
	private PushFlashDataController pushFlashDataInternal(int type, int subType, InputStream inputStream, boolean needClose, long offset, Integer priority, Long timeoutMs, PushFlashDataCallback pushFlashDataCallback) throws Exception {
		// Checks run in this order: stream, offset, callback, init. Unlike most methods here,
		// having no helper throws IllegalStateException instead of returning a neutral value.
		if (null == inputStream) {
			Log.d(TAG, "pushFlashData: the inputStream is null");
			throw new IllegalArgumentException("the inputStream is null");
		}
		// Only negative offsets are refused: -1 throws, while 0 pushes from the start.
		if (offset < 0) {
			Log.d(TAG, "pushFlashData: the offset is negative");
			throw new IllegalArgumentException("the offset negative not allowed");
		}
		if (null == pushFlashDataCallback) {
			Log.d(TAG, "pushFlashData: the callback is null");
			throw new IllegalArgumentException("the callback is null");
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "pushFlashData: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		// The helper's controller is returned unchanged to the caller.
		return helper.pushFlashData(type, subType, inputStream, needClose, offset, priority, timeoutMs, pushFlashDataCallback);
	}

	/**
	 * 推送常用联系人
	 */
	public PushFlashDataController favoriteContactsPush(PushFlashDataCallback callback, FavoriteContact... contacts) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "favoriteContactsPush: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		// The contacts varargs may be empty; they and the callback are forwarded without checks.
		return helper.pushFavoriteContacts(callback, contacts);
	}

	/**
	 * 推送常用联系人
	 */
	public void favoriteContactsPush(final Consumer<Void> onSuccess, final Consumer<Throwable> onError, FavoriteContact... contacts) throws Exception {
		// Adapts two Consumers to a PushFlashDataCallback, and either Consumer may be null. The
		// controller returned by the other overload is discarded, so this form gives the caller no
		// handle on the push.
		favoriteContactsPush(new PushFlashDataCallback() {
			@Override
			public void onCancelled(PushFlashDataController controller) {
				if (null != onError) {
					// A cancelled push is reported through onError as an
					// OperationCanceledException, so callers only ever see success or a throwable.
					onError.accept(new OperationCanceledException());
				}
			}

			@Override
			public void onError(PushFlashDataController controller, Throwable throwable) {
				if (null != onError) {
					onError.accept(throwable);
				}
			}

			@Override
			public void onSuccess(PushFlashDataController controller) {
				if (null != onSuccess) {
					// onSuccess receives null because a Consumer<Void> has no other value to
					// carry.
					onSuccess.accept(null);
				}
			}

			// Pre-push and progress events are dropped.
			@Override
			public void onPrePush(PushFlashDataController controller, long l, long l1) {
			}

			@Override
			public void onProgress(PushFlashDataController controller, int i, int i1, long l, long l1) {
			}
		}, contacts);
	}

	/**
	 * 推送用药提醒
	 */
	public PushFlashDataController medicineRemindPush(PushFlashDataCallback callback, MedicineRemindItem... items) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "medicineRemindPush: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		// Same shape as favoriteContactsPush, delegating to pushMedicineRemind.
		return helper.pushMedicineRemind(callback, items);
	}

	/**
	 * 推送用药提醒
	 */
	public void medicineRemindPush(final Consumer<Void> onSuccess, final Consumer<Throwable> onError, MedicineRemindItem... items) throws Exception {
		// The same adapter as the contacts variant: cancellation becomes
		// OperationCanceledException in onError, progress is dropped and the returned controller
		// is discarded.
		medicineRemindPush(new PushFlashDataCallback() {
			@Override
			public void onCancelled(PushFlashDataController controller) {
				if (null != onError) {
					onError.accept(new OperationCanceledException());
				}
			}

			@Override
			public void onError(PushFlashDataController controller, Throwable throwable) {
				if (null != onError) {
					onError.accept(throwable);
				}
			}

			@Override
			public void onSuccess(PushFlashDataController controller) {
				if (null != onSuccess) {
					onSuccess.accept(null);
				}
			}

			@Override
			public void onPrePush(PushFlashDataController controller, long l, long l1) {
			}

			@Override
			public void onProgress(PushFlashDataController controller, int i, int i1, long l, long l1) {
			}
		}, items);
	}

	/**
	 * 获取设备表盘兼容信息
	 *
	 * @param onSuccess 回调
	 */
	public void watchFaceGetCompatInfo(Consumer<WatchFaceCompatInfo> onSuccess) throws IllegalStateException {
		// Throws IllegalStateException before init, like the other watch-face methods; onSuccess
		// is forwarded without a check.
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "watchFaceGetCompatInfo: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		helper.watchFaceGetCompatInfo(onSuccess);
	}

	/**
	 * 获取当前表盘状态
	 *
	 * @param onSuccess
	 */
	public void getWatchFaceStatus(Consumer<WatchFaceStatus> onSuccess) throws IllegalStateException {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "watchFaceGetStatus: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		helper.watchFaceGetStatus(onSuccess);
	}

	/**
	 * 下载服务器上表盘列表
	 *
	 * @param compatInfo 指定兼容信息
	 * @return 表盘列表
	 */
	public List<WatchFaceItem> watchFaceDownloadItemList(WatchFaceCompatInfo compatInfo) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "watchFaceDownloadItemList: not init. please call init(Context context, String appKey)");
				throw new IllegalStateException("not init. please call init(Context context, String appKey)");
			}
		}
		// A fresh list, returned as is when the downloaded list is empty.
		List<WatchFaceItem> items = new ArrayList<>();
		// Converts the compat info to a CustomClockDialCompatInfo, passing false as its third
		// constructor argument; a null compatInfo throws NullPointerException at the first field
		// access, after the init check.
		List<CustomClockDialItem> customClockDialItems = helper.downloadDialItemList(
				new CustomClockDialCompatInfo(
						compatInfo.seriesNumber,
						compatInfo.supportCustomFace,
						false,
						compatInfo.screenW,
						compatInfo.screenH,
						compatInfo.rawData
				)
		);
		if (customClockDialItems.isEmpty()) {
			return items;
		}

		// Maps each dial item to a WatchFaceItem field by field, keeping the order and count of
		// the downloaded list.
		for (CustomClockDialItem item : customClockDialItems) {
			items.add(new WatchFaceItem(
					item.dialId,
					item.name,
					item.description,
					item.width,
					item.height,
					item.dialFileSize,
					item.isCircle,
					item.properties,
					item.metadata
			));
		}
		return items;
	}

	/**
	 * 下载表盘预览图
	 *
	 * @param item 表盘信息
	 */
	public void watchFaceDownloadPreview(WatchFaceItem item, File saveToDirOrFile) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "watchFaceDownloadPreview: not init. please call init(Context context, String appKey)");
				throw new IllegalStateException("not init. please call init(Context context, String appKey)");
			}
		}
		// The preview and foreground downloads differ only in the key passed, "preview" versus
		// "transPreview"; the target may be a directory or a file and is forwarded unchanged, and
		// a null item throws NullPointerException.
		helper.watchFaceDownloadFile(item.faceId, saveToDirOrFile, "preview");
	}

	/**
	 * 下载表盘前景图
	 *
	 * @param item 表盘信息
	 */
	public void watchFaceDownloadPreviewForeground(WatchFaceItem item, File saveToDirOrFile) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "watchFaceDownloadPreviewForeground: not init. please call init(Context context, String appKey)");
				throw new IllegalStateException("not init. please call init(Context context, String appKey)");
			}
		}
		helper.watchFaceDownloadFile(item.faceId, saveToDirOrFile, "transPreview");
	}

	/**
	 * 触发设备删除表盘
	 *
	 * @param faceId 表盘Id
	 */
	public void deleteWatchFace(int faceId, Consumer<Boolean> onSuccess) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "watchFaceDelete: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		// Delegates to watchFaceRequest with the face id and callback.
		helper.watchFaceRequest(faceId, onSuccess);
	}

	/**
	 * 触发设备切换表盘
	 *
	 * @param faceId 表盘Id
	 */
	public void switchWatchFace(int faceId, Consumer<Boolean> onSuccess) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "watchFaceSwitchTo: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		// Delegates to watchFaceSetMode with the face id and callback.
		helper.watchFaceSetMode(faceId, onSuccess);
	}

	/**
	 * 计算可以在表盘上展示背景数量
	 *
	 * @param compatInfo 设备兼容信息
	 * @param faceItem   目标表盘信息
	 * @return 最多显示的背景数量
	 */
	public int watchFaceMaxBackgroundNumber(@Nullable WatchFaceCompatInfo compatInfo, @NonNull WatchFaceItem faceItem) {
		// faceItem is required, while compatInfo may be null and is forwarded as is to
		// getWatchFaceSlots.
		if (null == faceItem) {
			Log.d(TAG, "watchFaceMaxBackgroundNumber: the WatchFaceItem is null");
			throw new IllegalArgumentException("the WatchFaceItem is null");
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "watchFaceMaxBackgroundNumber: not init. please call init(Context context, String appKey)");
				throw new IllegalStateException("not init. please call init(Context context, String appKey)");
			}
		}
		return helper.getWatchFaceSlots(compatInfo, faceItem);
	}

	/**
	 * 推送表盘背景
	 *
	 * @param background 背景图片
	 * @param callback   表盘推送回调
	 * @return 返回表盘推送控制器
	 */
	public WatchFacePushController pushWatchFaceBackground(@NonNull Bitmap background, WatchFacePushCallback callback) throws Exception {
		if (null == background) {
			Log.d(TAG, "watchFacePushBackground: the background bitmap is null");
			throw new IllegalArgumentException("the background bitmap is null");
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "watchFacePushBackground: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		// Sends the background with a null face id; pushWatchFaceBackgroundForItem passes the
		// item's face id and is otherwise identical. The Bitmap is wrapped in a one-element array.
		return helper.watchFacePush(null, null, true, new Bitmap[]{background}, null, true, true, callback);
	}

	/**
	 * 推送表盘背景
	 *
	 * @param faceItem
	 * @param background 背景图片
	 * @param callback   表盘推送回调
	 * @return 返回表盘推送控制器
	 */
	public WatchFacePushController pushWatchFaceBackgroundForItem(@NonNull WatchFaceItem faceItem, @NonNull Bitmap background, WatchFacePushCallback callback) throws Exception {
		if (null == faceItem) {
			Log.d(TAG, "watchFacePushBackground: the WatchFaceItem is null");
			throw new IllegalArgumentException("the WatchFaceItem is null");
		}
		if (null == background) {
			Log.d(TAG, "watchFacePushBackground: the background bitmap is null");
			throw new IllegalArgumentException("the background bitmap is null");
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "watchFacePushBackground: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		return helper.watchFacePush(faceItem.faceId, null, true, new Bitmap[]{background}, null, true, true, callback);
	}

	/**
	 * 删除设备所有表盘背景
	 */
	public void deleteWatchFaceBackground(Consumer<Boolean> onSuccess) {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "watchFaceDeleteBackground: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		// Declares no checked exception but still throws the unchecked IllegalStateException
		// before init.
		helper.watchFaceDeleteBackground(onSuccess);
	}

	/**
	 * 推送表盘至手表并触发设备显示此表盘
	 *
	 * @param callback 表盘推送回调
	 * @return 返回表盘推送控制器
	 */
	public WatchFacePushController watchFacePush(int faceId, @Nullable Bitmap[] background, @Nullable Bitmap preview, WatchFacePushCallback callback) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "watchFacePush: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		// Every watchFacePush overload ends here; background may be null or an array, and preview
		// may be null.
		return helper.watchFacePush(faceId, null, true, background, preview, true, true, callback);
	}

	public WatchFacePushController watchFacePush(int faceId, WatchFacePushCallback callback) throws Exception {
		// The cast picks the single-Bitmap overload; a bare null would match both the Bitmap and
		// Bitmap[] overloads and would not compile.
		return watchFacePush(faceId, (Bitmap) null, callback);
	}

	public WatchFacePushController watchFacePush(int faceId, @Nullable Bitmap background, WatchFacePushCallback callback) throws Exception {
		// A single background becomes a one-element array; null stays null rather than becoming an
		// empty array.
		return watchFacePush(faceId, (background != null) ? new Bitmap[]{background} : null, callback);
	}

	public WatchFacePushController watchFacePush(int faceId, @Nullable Bitmap[] background, WatchFacePushCallback callback) throws Exception {
		return watchFacePush(faceId, background, null, callback);
	}

	public WatchFacePushController watchFacePush(int faceId, @Nullable Bitmap background, @Nullable Bitmap preview, WatchFacePushCallback callback) throws Exception {
		return watchFacePush(faceId, (background != null) ? new Bitmap[]{background} : null, preview, callback);
	}

	/**
	 * The faceItem overloads unwrap faceItem.faceId, so a null item throws NullPointerException
	 * there, before the init check.
	 */
	public WatchFacePushController watchFacePush(@NonNull WatchFaceItem faceItem, WatchFacePushCallback callback) throws Exception {
		return watchFacePush(faceItem, (Bitmap) null, callback);
	}

	public WatchFacePushController watchFacePush(@NonNull WatchFaceItem faceItem, @Nullable Bitmap background, WatchFacePushCallback callback) throws Exception {
		return watchFacePush(faceItem, (background != null) ? new Bitmap[]{background} : null, callback);
	}

	public WatchFacePushController watchFacePush(@NonNull WatchFaceItem faceItem, @Nullable Bitmap[] background, WatchFacePushCallback callback) throws Exception {
		return watchFacePush(faceItem, background, null, callback);
	}

	public WatchFacePushController watchFacePush(@NonNull WatchFaceItem faceItem, @Nullable Bitmap background, @Nullable Bitmap preview, WatchFacePushCallback callback) throws Exception {
		return watchFacePush(faceItem.faceId, (background != null) ? new Bitmap[]{background} : null, preview, callback);
	}

	public WatchFacePushController watchFacePush(@NonNull WatchFaceItem faceItem, @Nullable Bitmap[] background, @Nullable Bitmap preview, WatchFacePushCallback callback) throws Exception {
		return watchFacePush(faceItem.faceId, background, preview, callback);
	}

	/**
	 * 自定义推送表盘至手表并触发设备显示此表盘
	 *
	 * @param customClockDialItem 事先查询的表盘
	 * @param callback            表盘推送回调
	 * @return 返回表盘推送控制器
	 */
	@Deprecated
	public ClockDialPushController customClockDialPushDial(CustomClockDialItem customClockDialItem, boolean isSupportCircleDial, boolean isSupportDefaultBG, ClockDialPushCallback callback) throws Exception {
		// Unwraps dialId from the item; a null item throws NullPointerException.
		return customClockDialPushDial(customClockDialItem.dialId, isSupportCircleDial, isSupportDefaultBG, callback);
	}

	@Deprecated
	public ClockDialPushController customClockDialPushDial(CustomClockDialItem customClockDialItem, ClockDialPushCallback callback) throws Exception {
		// Defaults both support flags to true.
		return customClockDialPushDial(customClockDialItem, true, true, callback);
	}

	@Deprecated
	public ClockDialPushController customClockDialPushDial(int dialId, boolean isSupportCircleDial, boolean isSupportDefaultBG, ClockDialPushCallback callback) throws Exception {
		// Passes a null preview.
		return customClockDialPushDial(dialId, isSupportCircleDial, isSupportDefaultBG, null, callback);
	}

	/**
	 * 自定义推送表盘至手表并触发设备显示此表盘
	 * <p>
	 * dialId 按无符号数小于 65536 视为无效
	 *
	 * @param dialId   表盘Id
	 * @param callback 表盘推送回调
	 * @return 返回表盘推送控制器
	 */
	@Deprecated
	public ClockDialPushController customClockDialPushDial(int dialId, boolean isSupportCircleDial, boolean isSupportDefaultBG, Bitmap clockDialPreview, ClockDialPushCallback callback) throws Exception {
		// The id is compared as an unsigned 32-bit value: 1000 fails, 70000 passes, and -1 becomes
		// 4294967295 and also passes.
		if ((dialId & 0xFFFFFFFFL) < 65536L) {
			Log.d(TAG, "customClockDialPushDial: the dialId invalid");
			throw new IllegalArgumentException("the dialId invalid");
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "customClockDialPushDial: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		// The preview Bitmap is passed in the same position that customClockDialPushBackground
		// uses for its background, with false as the third argument in both calls.
		return helper.pushClockDial(dialId, null, false, clockDialPreview, null, isSupportCircleDial, isSupportDefaultBG, callback);
	}

	@Deprecated
	public ClockDialPushController customClockDialPushDial(int dialId, ClockDialPushCallback callback) throws Exception {
		// Defaults both support flags to true and, through the next overload, passes a null
		// preview.
		return customClockDialPushDial(dialId, true, true, callback);
	}

	/**
	 * 推送表盘背景
	 *
	 * @param background 背景图片
	 * @param callback   表盘推送回调
	 * @return 返回表盘推送控制器
	 */
	@Deprecated
	public ClockDialPushController customClockDialPushBackground(Bitmap background, ClockDialPushCallback callback) throws Exception {
		if (null == background) {
			Log.d(TAG, "pushClockDialBackground: the background bitmap is null");
			throw new IllegalArgumentException("the background bitmap is null");
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "customClockDialPushBackground: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		// Passes no dial id and false for both support flags, unlike the dial push.
		return helper.pushClockDial(null, null, false, background, null, false, false, callback);
	}

	/**
	 * 触发设备删除表盘
	 *
	 * @param dialId 表盘Id
	 */
	@Deprecated
	public void customClockDialDeleteDial(int dialId, Consumer<Boolean> onSuccess) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "customClockDialDeleteDial: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		helper.customClockDialDeleteDial(dialId, onSuccess);
	}

	/**
	 * 触发设备切换表盘
	 *
	 * @param dialId 表盘Id
	 */
	@Deprecated
	public void customClockDialSwitchTo(int dialId, Consumer<Boolean> onSuccess) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "customClockDialSwitchTo: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		helper.customClockDialSwitchTo(dialId, onSuccess);
	}

	/**
	 * 下载服务器上表盘列表
	 *
	 * @param compatInfo 指定兼容信息
	 * @return 表盘列表
	 */
	@Deprecated
	public List<CustomClockDialItem> customClockDialDownloadDialItemList(CustomClockDialCompatInfo compatInfo) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "customClockDialDownloadDialItemList: not init. please call init(Context context, String appKey)");
				throw new IllegalStateException("not init. please call init(Context context, String appKey)");
			}
		}
		// Returns the helper's list unchanged, without the WatchFaceItem conversion that
		// watchFaceDownloadItemList performs.
		return helper.downloadDialItemList(compatInfo);
	}

	/**
	 * 下载表盘预览图
	 *
	 * @param item 表盘信息
	 */
	@Deprecated
	public void customClockDialDownloadDialPreview(CustomClockDialItem item, File saveToDirOrFile) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "customClockDialDownloadDialPreview: not init. please call init(Context context, String appKey)");
				throw new IllegalStateException("not init. please call init(Context context, String appKey)");
			}
		}
		// Shares watchFaceDownloadFile and the "preview" key with watchFaceDownloadPreview, using
		// dialId as the id.
		helper.watchFaceDownloadFile(item.dialId, saveToDirOrFile, "preview");
	}

	/**
	 * 获取设备表盘兼容信息
	 *
	 * @param onSuccess 回调
	 */
	@Deprecated
	public void customClockDialGetCompatInfo(Consumer<CustomClockDialCompatInfo> onSuccess) throws IllegalStateException {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "customClockDialGetCompatInfo: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		helper.customClockDialGetCompatInfo(onSuccess);
	}

	// ------------------------------------- Watch Face Push ---------------------------------- \\

	@Deprecated
	public void customClockDialDeleteBackground(Consumer<Boolean> onSuccess) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "customClockDialDeleteBackground: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		// Delegates to deleteDialBackground, whereas deleteWatchFaceBackground uses
		// watchFaceDeleteBackground.
		helper.deleteDialBackground(onSuccess);
	}

	@Deprecated
	public void customClockDialGetStatus(Consumer<CustomClockDialStatus> onSuccess) throws IllegalStateException {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "customClockDialGetStatus: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		helper.customClockDialGetStatus(onSuccess);
	}

	/**
	 * 获取AGPS Data
	 */
	public byte[] getAGPS_data() throws Exception {
		// Queries the chip type first; before init that is 0, and the two-argument form then
		// returns null after logging again.
		return this.getAGPS_data(getGPSChipType(), null);
	}

	/**
	 * 获取AGPS Data
	 */
	public byte[] getAGPS_data(@Nullable Location location) throws Exception {
		return this.getAGPS_data(getGPSChipType(), location);
	}

	/**
	 * 获取AGPS Data
	 */
	public byte[] getAGPS_data(int gpsType) throws Exception {
		return getAGPS_data(gpsType, (Location) null);
	}

	public byte[] getAGPS_data(int gpsType, @Nullable Location location) throws Exception {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "getAGPS_data: not init. please call init(Context context)");
				return null;
			}
		}
		// location may be null and is forwarded unchanged.
		return helper.getAgpsData(gpsType, location);
	}

	/**
	 * 向手表发送指令
	 *
	 * @param cmd 指令
	 */
	public boolean sendCommand(Cmd cmd) {
		// A null command returns false before the init check.
		if (null == cmd) {
			Log.d(TAG, "the cmd is null");
			return false;
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		// This Cmd goes to execute4, as does the fundo Cmd in sendFundoCommand; which helper
		// overload runs depends on the static type of the argument.
		return helper.execute4(cmd);
	}

	/**
	 * 向指定设备发送指令
	 *
	 * @param bluetoothLeDevice 设备
	 * @param cmd               指令
	 */
	public boolean sendCommandToDevice(BluetoothLeDevice bluetoothLeDevice, Cmd cmd) {
		// The device is checked before the command; either one being null returns false without
		// touching the helper.
		if (null == bluetoothLeDevice) {
			Log.d(TAG, "the BluetoothLeDevice is null");
			return false;
		}
		if (null == cmd) {
			Log.d(TAG, "the cmd is null");
			return false;
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		// Targets the given device through execute, unlike sendCommand, which passes no device.
		return helper.execute(bluetoothLeDevice, cmd);
	}

	/**
	 * 发送指令构建器
	 *
	 * @param cmdBuilder
	 */
	public boolean sendCommandBuilder(Cmd.Builder cmdBuilder) {
		if (null == cmdBuilder) {
			Log.d(TAG, "the cmdBuilder is null");
			return false;
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		// The builder itself is handed to execute2; it is not built here.
		return helper.execute2(cmdBuilder);
	}

	/**
	 * Same checks as sendCommand but for the com.obvelio.fundo Cmd type; the argument's type
	 * selects the matching execute4 overload.
	 */
	public boolean sendFundoCommand(com.obvelio.fundo.Cmd cmd) {
		if (null == cmd) {
			Log.d(TAG, "the cmd is null");
			return false;
		}
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		return helper.execute4(cmd);
	}

	/**
	 * 获取设备是否支持长消息推送
	 */
	public boolean supportLongMessagePush() {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "not init. please call init(Context context)");
				return false;
			}
		}
		// Returns false before init.
		return helper.isLongMessagePushSupported();
	}

	/**
	 * 发送通知
	 *
	 * @param id      通知id
	 * @param title   通知标题
	 * @param message 消息内容
	 * @param sender  发送通知应用标识
	 */
	public void sendNotification(@Nullable final Integer id, String title, String message, String sender, @Nullable final Consumer<Boolean> onError) throws IllegalStateException {
		BluetoothHelper helper;
		synchronized (this) {
			helper = controller;
			if (null == helper) {
				Log.e(TAG, "sendNotification: not init. please call init(Context context)");
				throw new IllegalStateException("not init. please call init(Context context)");
			}
		}
		// The helper takes sender before title and message, so the public order (title, message,
		// sender) is rearranged here; id and onError may be null and are forwarded unchanged.
		helper.sendNotification(id, sender, title, message, onError);
	}

}
