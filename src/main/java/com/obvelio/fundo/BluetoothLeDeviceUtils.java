/*
 * Classifies Bluetooth LE advertisements into BluetoothLeDevice entries by testing the advertised
 * name, service UUIDs and manufacturer data against a fixed list of rules, and builds the scan
 * filter lists that let such advertisements through. The many convBluetoothLeDeviceFrom,
 * pickDeviceTypeFrom and shouldPairBeforeConnectGatt overloads turn platform or library scan
 * results, scan records or raw advertisement bytes into a library ScanRecord and funnel into
 * matchBluetoothLeDevice. A typeMask with bits 1, 2, 4 and 8 gates both which rules may match and
 * which filter groups getScanFilters joins. After a GATT connection, detectDeviceType and
 * hasDfuService look at the discovered service table instead of the advertisement. getScanFilters
 * keeps its result in static state shared by every caller.
 */
package com.obvelio.fundo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.obvelio.fundo.dfu.SiFliDfuController;
import com.ralmetro.ble.gr.libdfu.define.DfuUuid;
import com.ralmetro.ble.gr.toolbox.app.libfastdfu.task.FastDfuProfile;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.le.scanner.ScanFilter;
import com.valbelia.bluetooth.le.scanner.ScanRecord;
import com.valbelia.bluetooth.le.scanner.ScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BluetoothLeDeviceUtils {

    /**
     * Scan filters for bit 1 of the type mask. They are filled once in the static block below,
     * together with the extra, pair and OTA lists.
     */
    private static final List<ScanFilter> defaultFilters = new ArrayList<>();

    /**
     * 厂商数据中携带设备MAC地址的厂商ID
     */
    private static final int[] manufacturerIds = new int[] {
            0x0056, 0x0059,
            0x00D2,
            0x01BF,
            0x04F7,
            0x05F0,
            0x5656
    };

    /**
     * Reads the first six bytes of the manufacturer data for this ID and prints them last byte
     * first, as uppercase hex pairs joined by colons. For example, bytes 11 22 33 44 55 66 give
     * "66:55:44:33:22:11". Bytes after the sixth are ignored. Java's formatter prints a negative
     * byte as its unsigned value, so 0xAB comes out as "AB".
     */
    public static String getReversedMacAddress(ScanRecord scanRecord, int manufacturerId) {
        byte[] data = scanRecord.getManufacturerSpecificData(manufacturerId);
        if (data == null || data.length < 6)
            return null;
        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", data[5], data[4], data[3], data[2], data[1], data[0]);
    }

    /**
     * Same as getReversedMacAddress but keeps the stored byte order, so bytes 11 22 33 44 55 66
     * give "11:22:33:44:55:66".
     */
    public static String getMacAddress(ScanRecord scanRecord, int manufacturerId) {
        byte[] data = scanRecord.getManufacturerSpecificData(manufacturerId);
        if (data == null || data.length < 6)
            return null;
        return String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X", data[0], data[1], data[2], data[3], data[4], data[5]);
    }

    /**
     * Parses the raw advertisement bytes with the library parser and matches against all four type
     * bits.
     */
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable byte[] rawData) {
        return convBluetoothLeDeviceFrom(device, ScanRecord.parseFromBytes(rawData));
    }

    /**
     * Same as the overload above, but only the rule groups whose bits are set in typeMask can
     * match.
     */
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable byte[] rawData
            , long typeMask) {
        return convBluetoothLeDeviceFrom(device, ScanRecord.parseFromBytes(rawData), typeMask);
    }

    /**
     * Parses the raw bytes and returns the matched device type, or 0 when no rule matches.
     */
    public static int pickDeviceTypeFrom(@NonNull BluetoothDevice device, @Nullable byte[] rawData) {
        return pickDeviceTypeFrom(device, ScanRecord.parseFromBytes(rawData));
    }

    /**
     * Passes no ScanResult, so the resulting BluetoothLeDevice carries only the device and the
     * record.
     */
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord) {
        return matchBluetoothLeDevice(device, null, scanRecord);
    }

    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord
            , long typeMask) {
        return matchBluetoothLeDevice(device, null, scanRecord, typeMask);
    }

    /**
     * Converts the platform record back to its raw bytes and re-parses them with the library
     * parser, so both record types are matched by the same code. A null record is passed on as
     * null bytes.
     */
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord scanRecord) {
        return convBluetoothLeDeviceFrom(device, scanRecord != null ? scanRecord.getBytes() : null);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord scanRecord
            , long typeMask) {
        return convBluetoothLeDeviceFrom(device, scanRecord != null ? scanRecord.getBytes() : null, typeMask);
    }

    /**
     * Returns 0 when nothing matches. Otherwise it returns the type given by
     * matchBluetoothLeDevice: 1 for the DFU rules, 2 for the OTA rules, 3 for the bind rules.
     */
    public static int pickDeviceTypeFrom(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord) {
        final BluetoothLeDevice bluetoothLeDevice = convBluetoothLeDeviceFrom(device, scanRecord);
        return bluetoothLeDevice == null ? 0 : bluetoothLeDevice.getDeviceType();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int pickDeviceTypeFrom(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord scanRecord) {
        return pickDeviceTypeFrom(device, scanRecord != null ? scanRecord.getBytes() : null);
    }

    /**
     * Library scan result: the result itself is kept on the created device as well as its device
     * and record.
     */
    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull ScanResult hwResult) {
        return matchBluetoothLeDevice(hwResult.getDevice(), hwResult, hwResult.getScanRecord());
    }

    @Nullable
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull ScanResult hwResult, long typeMask) {
        return matchBluetoothLeDevice(hwResult.getDevice(), hwResult, hwResult.getScanRecord(), typeMask);
    }

    /**
     * For a platform scan result only the device and its record are passed on. The platform
     * ScanResult object is not kept.
     */
    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull android.bluetooth.le.ScanResult hwResult) {
        return convBluetoothLeDeviceFrom(hwResult.getDevice(), hwResult.getScanRecord());
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static BluetoothLeDevice convBluetoothLeDeviceFrom(@NonNull android.bluetooth.le.ScanResult hwResult, long typeMask) {
        return convBluetoothLeDeviceFrom(hwResult.getDevice(), hwResult.getScanRecord(), typeMask);
    }

    /**
     * Only the device and record of the result are used, so the outcome is the same as calling
     * with the record directly.
     */
    public static int pickDeviceTypeFrom(@NonNull ScanResult hwResult) {
        return pickDeviceTypeFrom(hwResult.getDevice(), hwResult.getScanRecord());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int pickDeviceTypeFrom(@NonNull android.bluetooth.le.ScanResult hwResult) {
        return pickDeviceTypeFrom(hwResult.getDevice(), hwResult.getScanRecord());
    }

    public static boolean shouldPairBeforeConnectGatt(@NonNull BluetoothDevice device, @Nullable byte[] rawData) {
        return shouldPairBeforeConnectGatt(device, ScanRecord.parseFromBytes(rawData));
    }

    /**
     * Matches with all four type bits. Returns false when no rule matches. Otherwise the matched
     * entry decides, and it was built with a pairing flag that matchBluetoothLeDevice sets for the
     * bind rules and for FEA0/FEE7 devices that also advertise SERVICE_6262.
     */
    public static boolean shouldPairBeforeConnectGatt(@NonNull BluetoothDevice device, @Nullable ScanRecord scanRecord) {
        final BluetoothLeDevice bluetoothLeDevice = matchBluetoothLeDevice(device, null, scanRecord);
        return bluetoothLeDevice != null && bluetoothLeDevice.shouldPairBeforeConnectGatt();
    }

    public static boolean shouldPairBeforeConnectGatt(@NonNull ScanResult hwResult) {
        return shouldPairBeforeConnectGatt(hwResult.getDevice(), hwResult.getScanRecord());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean shouldPairBeforeConnectGatt(@NonNull BluetoothDevice device, @Nullable android.bluetooth.le.ScanRecord scanRecord) {
        return shouldPairBeforeConnectGatt(device, scanRecord != null ? scanRecord.getBytes() : null);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean shouldPairBeforeConnectGatt(@NonNull android.bluetooth.le.ScanResult hwResult) {
        return shouldPairBeforeConnectGatt(hwResult.getDevice(), hwResult.getScanRecord());
    }

    /**
     * One list shared by all callers. When the mask changes it is cleared and refilled in place,
     * so any list handed out earlier changes its contents too.
     */
    private static List<ScanFilter> filterCache = null;
    /**
     * Starts at 0. Because filterCache starts null, the first call always builds the list whatever
     * mask it passes.
     */
    private static long filterMask;

    /**
     * Mask 5 sets bits 1 and 4, so only the DFU and OTA filter groups are used.
     */
    public static List<ScanFilter> getDefaultScanFilters() {
        return getScanFilters(5L);
    }

    /**
     * @param typeMask 1: dfu类；2: 绑定类；4: ota类；8: 其他
     */
    public static synchronized List<ScanFilter> getScanFilters(long typeMask) {
        // The list is rebuilt only when the mask differs from the last one used. Example:
        // getScanFilters(5) twice returns the same list with DFU then OTA filters. A later
        // getScanFilters(2) clears that same list and refills it with just the three pair filters.
        if (filterMask != typeMask || filterCache == null) {
            filterMask = typeMask;
            if (filterCache == null)
                filterCache = new ArrayList<>();
            else
                filterCache.clear();
            // The groups are appended in a fixed order: DFU, pair, OTA, extra. A mask with none of
            // the four bits set gives an empty list.
            if ((filterMask & 1L) != 0)
                filterCache.addAll(defaultFilters);
            if ((filterMask & 2L) != 0)
                filterCache.addAll(pairFilters);
            if ((filterMask & 4L) != 0)
                filterCache.addAll(otaFilters);
            if ((filterMask & 8L) != 0)
                filterCache.addAll(extraFilters);
        }
        return filterCache;
    }

    /**
     * Filter group for bit 8; pairFilters serves bit 2 and otaFilters bit 4. All are declared
     * before the static block so they exist when it fills them.
     */
    private static final List<ScanFilter> extraFilters = new ArrayList<>();
    private static final List<ScanFilter> pairFilters = new ArrayList<>();
    private static final List<ScanFilter> otaFilters = new ArrayList<>();
    static {
        // Runs once when the class loads. Each list's contents mirror the advertisement checks in
        // matchBluetoothLeDevice for the same mask bit.
        defaultFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.DFU_SERVICE).build());
        defaultFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.DFU_SECONDARY_SERVICE).build());
        defaultFilters.add(new ScanFilter.Builder().setDeviceName("DfuTarg").build());
        defaultFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.TELINK_SERVICE).build());
        defaultFilters.add(new ScanFilter.Builder().setDeviceName("Huntersun-BLE").build());
        defaultFilters.add(new ScanFilter.Builder().setDeviceName("HS-OTA").build());
        defaultFilters.add(new ScanFilter.Builder().setDeviceName("Ralmetro_DFU").build());
        defaultFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.TELINK_WRITE).build());
        defaultFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.TELINK_NOTIFY).build());
        defaultFilters.add(new ScanFilter.Builder().setDeviceName("SiFli_DFU").build());
        defaultFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.FILE_SYSTEM_SERVICE).build());
        defaultFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.SERVICE_FEA0).build());
        defaultFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.SERVICE_FEE7).build());
        // One filter per manufacturer ID in manufacturerIds, built with no data pattern. These IDs
        // are the ones later searched for an advertised MAC address.
        for (int mid : manufacturerIds)
            defaultFilters.add(new ScanFilter.Builder().setManufacturerData(mid, null).build());

        extraFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.SERVICE_4859).build());
        extraFilters.add(new ScanFilter.Builder().setManufacturerData(0x004E, null).build());

        pairFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.BIND_SERVICE).build());
        pairFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.BIND_BASE_MAC_SERVICE).build());
        // ID 11 is 0x000B, the manufacturer ID that the bind rule reads the base MAC address from.
        pairFilters.add(new ScanFilter.Builder().setManufacturerData(11, null).build());

        otaFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.SERVICE_2502).build());
        otaFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.SERVICE_2503).build());
        otaFilters.add(new ScanFilter.Builder().setServiceUuid(Uuids.SERVICE_3802).build());
    }

    /**
     * Mask 15 turns on all four rule groups.
     */
    @Nullable
    public static BluetoothLeDevice matchBluetoothLeDevice(@NonNull BluetoothDevice device
            , @Nullable ScanResult hwResult, @Nullable ScanRecord _iSR) {
        return matchBluetoothLeDevice(device, hwResult, _iSR, 15L);
    }

    @Nullable
    private static BluetoothLeDevice matchBluetoothLeDevice(@NonNull BluetoothDevice device
            , @Nullable ScanResult hwResult, @Nullable ScanRecord _iSR, long typeMask) {
        // An explicitly given record wins. Without one, the record inside hwResult is used. When
        // both are null the record is null.
        final ScanRecord scanRecord = _iSR != null || hwResult == null ? _iSR : hwResult.getScanRecord();
        String deviceName = scanRecord != null ? scanRecord.getDeviceName() : null;
        BluetoothDevice mateHuntersunDevice;
        // Falls back to the name the platform holds for the device when the advertisement carries
        // no name.
        if (deviceName == null) {
            deviceName = device.getName();
        }

        final String deviceAddr = device.getAddress();
        // Name rules run first and only with bit 1 set. "DfuTarg" may appear anywhere in the name,
        // while the other names must match exactly. The first rule that matches decides the
        // result.
        if ((typeMask & 1L) != 0 && deviceName != null) {
            if (deviceName.contains("DfuTarg"))
                return new BluetoothLeDevice(device, deviceName, hwResult, scanRecord, 1, false);
            // A Huntersun name alone is not enough. When the MAC check below fails, matching goes
            // on to the UUID rules.
            if (deviceName.equals("Huntersun-BLE") || deviceName.equals("HS-OTA")) {
                if (scanRecord == null)
                    return null;
                // Example: device address "AA:BB:CC:DD:EE:FF" matches when the 0x01BF data begins
                // FF EE DD CC BB AA. The comparison is exact and case-sensitive against the
                // uppercase formatted string.
                final String _mateMac = getReversedMacAddress(scanRecord, 0x01BF);
                if (_mateMac != null && _mateMac.equals(deviceAddr))
                    return new BluetoothLeDevice(device, deviceName, hwResult, scanRecord, 1, false);
            }
            if (deviceName.equals("Ralmetro_DFU"))
                return new BluetoothLeDevice(device, deviceName, hwResult, scanRecord, 1, false);
            if (deviceName.equals("SiFli_DFU"))
                return new BluetoothLeDevice(device, deviceName, hwResult, scanRecord, 1, false);
        }

        // Every rule below needs the scan record and its service UUID list. Without them nothing
        // can match, whatever the mask.
        if (scanRecord == null)
            return null;

        final List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();
        if (serviceUuids == null)
            return null;

        final boolean isDfuForbid = (typeMask & 1L) == 0;
        // These two rules apply only when exactly one service UUID is advertised and data exists
        // for the given manufacturer ID. The content of that data is not checked.
        if (!isDfuForbid && serviceUuids.size() == 1) {
            if ((serviceUuids.contains(Uuids.TELINK_WRITE) || serviceUuids.contains(Uuids.TELINK_NOTIFY))
                    && scanRecord.getManufacturerSpecificData(0x04F7) != null)
                return new BluetoothLeDevice(device, deviceName, hwResult, scanRecord, 1, false);

            if (serviceUuids.contains(Uuids.FILE_SYSTEM_SERVICE)
                    && scanRecord.getManufacturerSpecificData(0x5656) != null)
                return new BluetoothLeDevice(device, deviceName, hwResult, scanRecord, 1, false);
        }
        // Walks manufacturerIds in array order and, for each ID, tries the stored byte order and
        // then the reversed order. The first six-byte value equal to the device address counts as
        // a match. The pairing flag depends on whether SERVICE_6262 is also advertised.
        if (!isDfuForbid && (serviceUuids.contains(Uuids.SERVICE_FEA0) || serviceUuids.contains(Uuids.SERVICE_FEE7))) {
            String macStr = null;
            for (int i = 0; i < manufacturerIds.length; ++i) {
                final int manufacturerId = manufacturerIds[i];
                String macStr2 = getMacAddress(scanRecord, manufacturerId);
                if (macStr2 != null && macStr2.equals(deviceAddr)) {
                    macStr = macStr2;
                    break;
                }
                macStr2 = getReversedMacAddress(scanRecord, manufacturerId);
                if (macStr2 != null && macStr2.equals(deviceAddr)) {
                    macStr = macStr2;
                    break;
                }
            }
            if (macStr != null) // found manufacture-specific-data with mac-address
                return new BluetoothLeDevice(device, deviceName, hwResult, scanRecord
                        , 1, serviceUuids.contains(Uuids.SERVICE_6262));
        }

        // Bit 8 rule: SERVICE_4859 plus 0x004E data whose first six bytes, in stored order, equal
        // the device address.
        if ((typeMask & 8L) != 0 && serviceUuids.contains(Uuids.SERVICE_4859)) {
            final String macStr = getMacAddress(scanRecord, 0x004E);
            if (macStr != null && macStr.equals(deviceAddr))
                return new BluetoothLeDevice(device, deviceName, hwResult, scanRecord, 1, false);
        }

        // Bind rules return type 3 with pairing. BIND_SERVICE needs no address check. For
        // BIND_BASE_MAC_SERVICE the entry wraps the device at the base MAC read from 0x000B data,
        // not the scanned one. When that data or the adapter is missing, matching falls through to
        // the OTA rule.
        if ((typeMask & 2L) != 0) {
            if (serviceUuids.contains(Uuids.BIND_SERVICE))
                return new BluetoothLeDevice(device, deviceName, hwResult, scanRecord, 3, true);
            else if (serviceUuids.contains(Uuids.BIND_BASE_MAC_SERVICE)) { // manufacture-specific-data contains base-mac-address
                final String baseMacAddress = getMacAddress(scanRecord, 0x000B);
                if (baseMacAddress != null) {
                    final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter != null) {
                        // getMacAddress yields the uppercase colon-separated form that
                        // getRemoteDevice accepts.
                        mateHuntersunDevice = bluetoothAdapter.getRemoteDevice(baseMacAddress);
                        return new BluetoothLeDevice(mateHuntersunDevice, deviceName, hwResult, scanRecord
                                , 3, true);
                    }
                }
            }
        }

        // OTA rule: any one of the three OTA services gives type 2 with no pairing. Nothing else
        // is checked.
        if ((typeMask & 4L) != 0
                && (serviceUuids.contains(Uuids.SERVICE_2502) || serviceUuids.contains(Uuids.SERVICE_2503) || serviceUuids.contains(Uuids.SERVICE_3802)))
            return new BluetoothLeDevice(device, deviceName, hwResult, scanRecord, 2, false);
        return null;
    }

    /**
     * 检查如果在当前连接上能找到给定的服务和特征，返回dfu类型
     * @param gatt 当前连接。
     * @return 返回dfu类型，未找到时返回-1
     */
    public static int detectDeviceType(BluetoothGatt gatt) {
        // These codes are a separate numbering from the 1/2/3 types of matchBluetoothLeDevice.
        // Services are tried in a fixed order and the first service found with its required
        // characteristics decides the code.
        if (gatt == null)
            return -1;

        BluetoothGattService dfuSecondaryService = gatt.getService(Uuids.DFU_SECONDARY_SERVICE.getUuid());
        if (dfuSecondaryService != null) {
            // The characteristic is identified by a UUID built from its two 64-bit halves.
            if (dfuSecondaryService.getCharacteristic(new UUID(-8157989233041780896L, -6937650605005804976L)) != null) {
                return 0;
            }
        }

        BluetoothGattService telinkService = gatt.getService(Uuids.TELINK_SERVICE.getUuid());
        if (telinkService != null) {
            // Both characteristics must be present. A service with only one of them falls through
            // to the next check.
            if (telinkService.getCharacteristic(UUID.fromString("f000ffc1-0451-4000-b000-000000000000")) != null
                    && telinkService.getCharacteristic(UUID.fromString("f000ffc2-0451-4000-b000-000000000000")) != null) {
                return 4;
            }
        }

        BluetoothGattService huntersun8bitService = gatt.getService(UUID.fromString("6e40ff01-b5a3-f393-e0a9-e50e24dcca9e"));
        if (huntersun8bitService != null) {
            if (huntersun8bitService.getCharacteristic(UUID.fromString("6e40ff02-b5a3-f393-e0a9-e50e24dcca9e")) != null
                    && huntersun8bitService.getCharacteristic(UUID.fromString("6e40ff03-b5a3-f393-e0a9-e50e24dcca9e")) != null) {
                return 7;
            }
        }

        // ralmetro dfu
        BluetoothGattService ralmetroService = gatt.getService(Uuids.TELINK_WRITE.getUuid());
        // The service UUID advertised as TELINK_WRITE is looked up here as a GATT service,
        // together with its own characteristic.
        if (ralmetroService != null) {
            if (ralmetroService.getCharacteristic(UUID.fromString("a6ed0404-d344-460a-8075-b9e8ec90d71b")) != null) {
                return 8;
            }
        }

        // sifli dfu
        BluetoothGattService sifliService = gatt.getService(Uuids.FILE_SYSTEM_SERVICE.getUuid());
        // The FILE_SYSTEM_SERVICE service counts only with the listed characteristic present.
        if (sifliService != null) {
            if (sifliService.getCharacteristic(UUID.fromString("00000000-0000-0200-6473-5f696c666973")) != null) {
                return 9;
            }
        }

        // Both characteristics are required, and these UUIDs are not shared with the other checks.
        BluetoothGattService huntersunTelinkHubService = gatt.getService(UUID.fromString("5052494D-2DAB-0341-6972-6F6861424C45"));
        if (huntersunTelinkHubService != null) {
            if (huntersunTelinkHubService.getCharacteristic(UUID.fromString("43484152-2DAB-3241-6972-6F6861424C45")) != null
                    && huntersunTelinkHubService.getCharacteristic(UUID.fromString("43484152-2DAB-3141-6972-6F6861424C45")) != null) {
                return 10;
            }
        }

        // Returned when no checked service has its required characteristics, including when no
        // services have been discovered.
        return -1;
    }

    /**
     * Returns true if any service other than UUID_FIRST and UUID_SECOND matches one of three known
     * service and characteristic combinations. It returns false for a null or empty service list.
     */
    public static boolean hasDfuService(@NonNull BluetoothGatt gatt) {
        List<BluetoothGattService> gattServices = gatt.getServices();
        if (gattServices == null)
            return false;
        boolean matched = false;
        for (BluetoothGattService gattService : gattServices) {
            // These two service UUIDs are skipped and never count as a match.
            boolean equals = gattService.getUuid().equals(Uuids.UUID_FIRST) || gattService.getUuid().equals(Uuids.UUID_SECOND);
            if (equals) {
                continue;
            }
            // Ralmetro dfu
            equals = gattService.getUuid().equals(Uuids.TELINK_WRITE.getUuid())
                    && gattService.getCharacteristic(DfuUuid.DFU_RECEIVE_CHARACTERISTIC_UUID) != null
                    && gattService.getCharacteristic(DfuUuid.DFU_WRITE_CHARACTERISTIC_UUID) != null
                    && gattService.getCharacteristic(DfuUuid.DFU_CONTROL_CHARACTERISTIC_UUID) != null;
            if (equals) {
                matched = true;
                continue;
            }
            // Ralmetro fast dfu
            equals = gattService.getUuid().equals(Uuids.TELINK_NOTIFY.getUuid())
                    && gattService.getCharacteristic(FastDfuProfile.FAST_DFU_CMD_CHARAC_UUID) != null
                    && gattService.getCharacteristic(FastDfuProfile.FAST_DFU_DAT_CHARAC_UUID) != null;
            if (equals) {
                matched = true;
                continue;
            }
            // SifliDefaultService
            equals = gattService.getUuid().equals(Uuids.FILE_SYSTEM_SERVICE.getUuid())
                    && gattService.getCharacteristic(SiFliDfuController.CHARACTERISTIC_UUID) != null;
            if (equals) {
                matched = true;
                continue;
            }
            // Reached only by a service that matched no combination. If an earlier service already
            // matched, the loop stops here with true, which is the same result the final return
            // would give.
            if (matched)
                return true;
        }
        return matched;
    }
}
