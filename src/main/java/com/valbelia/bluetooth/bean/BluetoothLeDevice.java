/*
 * Wraps an Android BluetoothDevice together with a display name, signal strength, optional scan
 * result and record, a packed type integer and an optional pair-before-connect choice, and carries
 * all of it through a Parcel. The constructors fill in defaults and delegate down to the
 * seven-argument one. The name comes from the scan record, then the result's record, then the
 * device. Signal strength comes from the result, or is -127 without one. That last constructor
 * asks BluetoothLeDeviceUtils.matchBluetoothLeDevice for a matching profile only when type or
 * pairing is missing and scan data exists. Equality and hashing use only the wrapped device.
 */
package com.valbelia.bluetooth.bean;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.fundo.BluetoothLeDeviceUtils;
import com.obvelio.fundo.Uuids;
import com.valbelia.bluetooth.le.scanner.ScanRecord;
import com.valbelia.bluetooth.le.scanner.ScanResult;

import java.util.List;
import java.util.Locale;

public class BluetoothLeDevice implements Parcelable {

    /*
    设备种类，KCT的、MTK的、Android的
    设备模式，单模、双模
     */

    /** 设备种类掩码 */
    public static final int DEVICE_CATEGORY_MASK = 0xFFFF;

    /** 设备种类标识 */
    /** Android的 */
    public static final int DEVICE_CATEGORY_ANDROID = 0x0003;
    /** MTK的 */
    public static final int DEVICE_CATEGORY_MTK = 0x0002;
    /** 纯KCTBLE的 */
    public static final int DEVICE_CATEGORY_BLE = 0x0001;

    /** 设备模式标识掩码 */
    public static final int DEVICE_MODE_MASK = 0x00030000;
    /** 对应传输方式 */
    public static final int DEVICE_MODE_LE = 0;
    /** 对应传输方式 */
    public static final int DEVICE_MODE_CLASSIC = 0x00020000;
    /** 对应传输方式 */
    public static final int DEVICE_MODE_DUAL = 0x00030000;

    /** 设备类型标识。KCT BLE */
    public static final int DEVICE_TYPE_BLE = 0x0001;
    /** 设备类型标识。MTK BLE */
    public static final int DEVICE_TYPE_MTK = 0x0002;
    /** 设备类型标识。安卓 */
    public static final int DEVICE_TYPE_ANDROID = 0x0003;
    /** 设备类型标识。MTK SPP */
    public static final int DEVICE_TYPE_MTK_SPP = DEVICE_MODE_CLASSIC | DEVICE_TYPE_MTK;

    /**
     * Category and mode are both 0. No category test matches, but getDeviceMode returns 0, which
     * equals DEVICE_MODE_LE, so isLe is true for an unknown device.
     */
    public static final int DEVICE_TYPE_UNKNOWN = 0;

    /**
     * Same text as NAME_DFU_TARG. isDfuMode tests it with contains, so any name holding it
     * anywhere counts, while the other names must match exactly.
     */
    @Deprecated
    public static final String DFU_NAME_TAG = "DfuTarg";
    public static final String NAME_DFU_TARG = "DfuTarg";
    public static final String NAME_HUNTERSUN_BLE = "Huntersun-BLE";
    public static final String NAME_HS_OTA = "HS-OTA";
    public static final String NAME_RALMETRO_DFU = "Ralmetro_DFU";
    public static final String NAME_SIFLI_DFU = "SiFli_DFU";

    /**
     * The only field that equals and hashCode look at.
     */
    @NonNull
    private final BluetoothDevice device;

    @Nullable
    private String name;
    /**
     * Changed through setRssi; -127 when built with neither a result nor an explicit value.
     */
    private int rssi;
    /**
     * Kept separately from the result's own record. The two agree unless the setters, or a
     * constructor that takes both, set them apart.
     */
    @Nullable
    private ScanRecord scanRecord;
    @Nullable
    private ScanResult scanResult;

    /**
     * Final and set once in the constructor; the later setters for name, result or record do not
     * recompute it.
     */
    private final int deviceType;
    /**
     * 配对再连接
     */
    @Nullable
    private Boolean pairBeforeConnectGatt;
    /**
     * Starts true, is not set by any constructor, and travels through the Parcel as bit 0 of the
     * last int; flagI uses bit 1.
     */
    private boolean flagH = true;

    private boolean flagI = true;

    public boolean isFlagH() {
        return this.flagH;
    }

    public void setFlagH(boolean flagH) {
        this.flagH = flagH;
    }

    public boolean isFlagI() {
        return this.flagI;
    }

    public void setFlagI(boolean flagI) {
        this.flagI = flagI;
    }


    /** 没有扫描结果时使用的信号强度 */
    private static final int NO_RSSI = -127;

    /**
     * With a device alone there is no scan data, so the chain ends with type 0, pairing null,
     * signal strength -127 and the name from device.getName().
     */
    public BluetoothLeDevice(@NonNull final BluetoothDevice device) {
        this(device, (Integer) null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final Integer deviceType) {
        this(device, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, final int rssi, @Nullable final Integer deviceType) {
        this(device, rssi, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this(device, rssiOf((ScanResult) null), deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, final int rssi, @Nullable final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        // Takes the name straight from the device, since this chain has no scan record to read one
        // from.
        this(device, device.getName(), rssi, deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name) {
        this(device, name, rssiOf((ScanResult) null), null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, @Nullable final Integer deviceType) {
        this(device, name, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, @Nullable final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this(device, name, rssiOf((ScanResult) null), deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, final int rssi) {
        this(device, name, rssi, null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, final int rssi, @Nullable final Integer deviceType) {
        this(device, name, rssi, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, final int rssi, @Nullable final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this(device, name, rssi, null, null, deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final ScanResult scanResult) {
        this(scanResult, null);
    }

    public BluetoothLeDevice(@NonNull final ScanResult scanResult, @Nullable final Integer deviceType) {
        // Only the result is given, so the name comes from its record or else from the device.
        this(scanResult, resolveName(scanResult.getDevice(), scanResult, null), deviceType);
    }

    public BluetoothLeDevice(@NonNull final ScanResult scanResult, @Nullable final String name, @Nullable final Integer deviceType) {
        this(scanResult, name, scanResult.getRssi(), deviceType);
    }


    public BluetoothLeDevice(@NonNull final ScanResult scanResult, @Nullable final String name, final int rssi, @Nullable final Integer deviceType) {
        // The record is taken from the result, so the two agree on this path.
        this(scanResult.getDevice(), name, rssi, scanResult, scanResult.getScanRecord(), deviceType);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final byte[] scanRecord) {
        this(device, ScanRecord.parseFromBytes(scanRecord));
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final ScanRecord scanRecord) {
        this(device, rssiOf((ScanResult) null), scanRecord);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final byte[] scanRecord, final Integer deviceType) {
        this(device, ScanRecord.parseFromBytes(scanRecord), deviceType);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final byte[] scanRecord, final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this(device, ScanRecord.parseFromBytes(scanRecord), deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, final int rssi, @Nullable final byte[] scanRecord) {
        this(device, rssi, ScanRecord.parseFromBytes(scanRecord));
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, final int rssi, @Nullable final ScanRecord scanRecord) {
        this(device, rssi, scanRecord, null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, final int rssi, @Nullable final byte[] scanRecord, final Integer deviceType) {
        this(device, rssi, ScanRecord.parseFromBytes(scanRecord), deviceType);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, final int rssi, @Nullable final byte[] scanRecord, final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this(device, rssi, ScanRecord.parseFromBytes(scanRecord), deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, @Nullable final byte[] scanRecord, final Integer deviceType) {
        this(device, name, ScanRecord.parseFromBytes(scanRecord), deviceType);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, @Nullable final byte[] scanRecord, final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this(device, name, ScanRecord.parseFromBytes(scanRecord), deviceType, pairBeforeConnectGatt);
    }


    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, final int rssi, @Nullable final byte[] scanRecord, final Integer deviceType) {
        this(device, name, rssi, ScanRecord.parseFromBytes(scanRecord), deviceType);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, final int rssi, @Nullable final byte[] scanRecord, final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this(device, name, rssi, ScanRecord.parseFromBytes(scanRecord), deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final ScanResult scanResult, @Nullable final ScanRecord scanRecord) {
        this(device, rssiOf(scanResult), scanResult, scanRecord);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, final int rssi, @Nullable final ScanResult scanResult, @Nullable final ScanRecord scanRecord) {
        this(device, rssi, scanResult, scanRecord, null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final ScanRecord scanRecord, final Integer deviceType) {
        this(device, scanRecord, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final ScanRecord scanRecord, final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this(device, rssiOf((ScanResult) null), scanRecord, deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, final int rssi, @Nullable final ScanRecord scanRecord, final Integer deviceType) {
        this(device, rssi, scanRecord, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, final int rssi, @Nullable final ScanRecord scanRecord, final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        // No result here, so the name is resolved from the given record, then the device.
        this(device, resolveName(device, null, scanRecord), rssi, scanRecord, deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, @Nullable final ScanRecord scanRecord, final Integer deviceType) {
        this(device, name, rssiOf((ScanResult) null), scanRecord, deviceType);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, @Nullable final ScanRecord scanRecord, final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this(device, name, rssiOf((ScanResult) null), scanRecord, deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, final int rssi, @Nullable final ScanRecord scanRecord, final Integer deviceType) {
        this(device, name, rssi, null, scanRecord, deviceType);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, final int rssi, @Nullable final ScanRecord scanRecord, final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this(device, name, rssi, null, scanRecord, deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final ScanResult scanResult, @Nullable final ScanRecord scanRecord, @Nullable final Integer deviceType) {
        this(device, scanResult, scanRecord, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final ScanResult scanResult, @Nullable final ScanRecord scanRecord, @Nullable final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        // The name is resolved from both inputs, and signal strength comes from the result, or is
        // -127 when it is null.
        this(device, resolveName(device, scanResult, scanRecord), scanResult, scanRecord, deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, final int rssi, @Nullable final ScanResult scanResult, @Nullable final ScanRecord scanRecord, @Nullable final Integer deviceType) {
        this(device, rssi, scanResult, scanRecord, deviceType, null);
    }


    public BluetoothLeDevice(@NonNull final BluetoothDevice device, final int rssi, @Nullable final ScanResult scanResult, @Nullable final ScanRecord scanRecord, @Nullable final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this(device, resolveName(device, scanResult, scanRecord), rssi, scanResult, scanRecord, deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, @Nullable final ScanResult scanResult, @Nullable final ScanRecord scanRecord) {
        this(device, name, scanResult, scanRecord, null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, @Nullable final ScanResult scanResult, @Nullable final ScanRecord scanRecord, @Nullable final Integer deviceType) {
        this(device, name, scanResult, scanRecord, deviceType, null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, @Nullable final ScanResult scanResult, @Nullable final ScanRecord scanRecord, @Nullable final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this(device, name, rssiOf(scanResult), scanResult, scanRecord, deviceType, pairBeforeConnectGatt);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, final int rssi, @Nullable final ScanResult scanResult, @Nullable final ScanRecord scanRecord) {
        this(device, name, rssi, scanResult, scanRecord, null, null);
    }

    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, final int rssi, @Nullable final ScanResult scanResult, @Nullable final ScanRecord scanRecord, @Nullable final Integer deviceType) {
        this(device, name, rssi, scanResult, scanRecord, deviceType, null);
    }

    /**
     * The ScanRecord is taken from the ScanResult when there is one.
     */
    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name, final int rssi, @Nullable final ScanResult scanResult, @Nullable final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this(device, name, rssi, scanResult, scanResult != null ? scanResult.getScanRecord() : null, deviceType, pairBeforeConnectGatt);
    }

    /**
     * The other constructors delegate here. It stores the given values as they are, then settles
     * type and pairing.
     */
    public BluetoothLeDevice(@NonNull final BluetoothDevice device, @Nullable final String name,
                             final int rssi, @Nullable final ScanResult scanResult,
                             @Nullable final ScanRecord scanRecord, @Nullable final Integer deviceType, @Nullable final Boolean pairBeforeConnectGatt) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.scanResult = scanResult;

        // The lookup is skipped when both type and pairing were given, or when neither a result
        // nor a record exists. For example, a given type with pairing null and a record present
        // still runs the lookup, but only its pairing is used.
        BluetoothLeDevice serviceProfile = deviceType != null && pairBeforeConnectGatt != null ? null : (scanResult==null && scanRecord==null)?  null : BluetoothLeDeviceUtils.matchBluetoothLeDevice(device, scanResult, scanRecord);
        // A given type always wins. Otherwise the profile's type is copied, or 0 when no profile
        // was found.
        if (deviceType==null) {
            this.deviceType = serviceProfile!=null? serviceProfile.deviceType : DEVICE_TYPE_UNKNOWN;
        } else {
            this.deviceType = deviceType;
        }
        // A given pairing value, false included, is kept as is. Null is replaced only by a found
        // profile's value and otherwise stays null.
        if (pairBeforeConnectGatt==null && serviceProfile!=null) {
            this.pairBeforeConnectGatt = serviceProfile.pairBeforeConnectGatt;
        } else {
            this.pairBeforeConnectGatt = pairBeforeConnectGatt;
        }
    }

    /**
     * Checked in order: the record passed in, then the record inside the result, then the device's
     * own name. When both are given and their names differ, the name from the record passed in
     * wins.
     */
    @NonNull
    private static String resolveName(@NonNull BluetoothDevice device, @Nullable ScanResult result, @Nullable ScanRecord record) {
        String name = null;
        if (record!=null) {
            name = record.getDeviceName();
        }
        if (name==null && result!=null && result.getScanRecord()!=null) {
            name = result.getScanRecord().getDeviceName();
        }
        if (name==null) {
            name = device.getName();
        }
        return name;
    }

    /**
     * Returns NO_RSSI, -127, when there is no result.
     */
    private static int rssiOf(@Nullable ScanResult result) {
        return result!=null? result.getRssi() : NO_RSSI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Read from the device on each call rather than stored here.
     */
    @NonNull
    public String getAddress() {
        return device.getAddress();
    }

    /**
     * Returns an empty string in place of a null name.
     */
    @NonNull
    public String getNameOrEmpty() {
        return this.name==null? "" : this.name;
    }

    @NonNull
    public BluetoothDevice getDevice() {
        return this.device;
    }

    /**
     * Keeps the low 16 bits; for example, 0x00020002, the classic-mode type with category 2, gives
     * 2.
     */
    public int getDeviceCategory() {
        return deviceType & DEVICE_CATEGORY_MASK;
    }

    /**
     * Keeps bits 16 and 17; for example, 0x00020002 gives 0x00020000, which isClassic matches.
     */
    public int getDeviceMode() {
        return deviceType & DEVICE_MODE_MASK;
    }

    public int getDeviceType() {
        return deviceType;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * Returns the record's raw bytes; getScanRecord2 returns the parsed record object.
     */
    @Nullable
    public byte[] getScanRecord() {
        return scanRecord!=null? scanRecord.getBytes() : null;
    }

    /**
     * Name, signal strength and scan data are ignored, so two instances for the same device are
     * equal and a hash set holds only one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this==o) {
            return true;
        } else if (o instanceof BluetoothLeDevice) {
            return device.equals(((BluetoothLeDevice)o).device);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return device.hashCode();
    }

    /**
     * A null name skips the name checks. The record test needs exactly one advertised service
     * UUID, and that UUID must be one of the three constants listed. A record advertising two
     * UUIDs returns false even if one of them matches.
     */
    public boolean isDfuMode() {
        String name = getName();
        if ((name != null) &&
                (name.contains(DFU_NAME_TAG) || name.equals(NAME_HUNTERSUN_BLE) || name.equals(NAME_HS_OTA)
                        || name.equals(NAME_RALMETRO_DFU) || name.equals(NAME_SIFLI_DFU))) {
            return true;
        }
        ScanRecord scanRecord2 = getScanRecord2();
        if (scanRecord2 != null) {
            List<ParcelUuid> serviceUuids = scanRecord2.getServiceUuids();
            if (serviceUuids == null || serviceUuids.size() != 1) {
                return false;
            }
            return serviceUuids.contains(Uuids.TELINK_WRITE) || serviceUuids.contains(Uuids.TELINK_NOTIFY) || serviceUuids.contains(Uuids.FILE_SYSTEM_SERVICE);
        }
        return false;
    }

    /**
     * Mode 0x00010000, bit 16 alone, matches none of isDual, isLe and isClassic.
     */
    public boolean isDual() {
        return getDeviceMode()==DEVICE_MODE_DUAL;
    }

    public boolean isLe() {
        return getDeviceMode()==DEVICE_MODE_LE;
    }

    public boolean isClassic() {
        return getDeviceMode()==DEVICE_MODE_CLASSIC;
    }

    /**
     * 是否是KCT蓝牙协议。包括BLE/ANDROID。
     */
    public boolean isKctLeCategory() {
        // Category 1 or 3 counts; an unknown type, category 0, does not.
        int category = getDeviceCategory();
        return category==DEVICE_CATEGORY_BLE || category==DEVICE_CATEGORY_ANDROID;
    }

    /**
     * True only for category 2, which includes the classic-mode type 0x00020002.
     */
    public boolean isMtkCategory() {
        return getDeviceCategory()==DEVICE_CATEGORY_MTK;
    }

    @Override
    public String toString() {
        // The format pads the signal strength to four characters and puts a space in the sign slot
        // of non-negative values. So -127 prints as -127 and 5 prints as three spaces then 5; a
        // null name or pairing prints as null.
        return device.getAddress() + " " + String.format(Locale.ENGLISH, "% 4d", rssi) + " " + name + " " + deviceType + " " + pairBeforeConnectGatt;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match createFromParcel exactly: device, type, name, signal
        // strength, a presence flag followed by the result or else the record's bytes, the pairing
        // int, then the flag bits.
        device.writeToParcel(out, flags);
        out.writeInt(deviceType);
        out.writeString(name);
        out.writeInt(rssi);
        // With a result present, only the result is written and the reader takes the record from
        // it. A different record set through setScanRecord2 therefore does not survive the round
        // trip.
        if (scanResult!=null) {
            out.writeInt(1);
            scanResult.writeToParcel(out, flags);
        } else {
            out.writeInt(0);
            // With no record, getScanRecord returns null; the reader gets that null array back and
            // passes it to parseFromBytes.
            out.writeByteArray(getScanRecord());
        }

        // Bit 31 marks a value as present, so that false still writes a nonzero int: true gives
        // 0x80000001, false gives 0x80000000 and null gives 0.
        if (pairBeforeConnectGatt!=null) {
            out.writeInt(
                    0x80000000 |
                            (pairBeforeConnectGatt.booleanValue() ? 0x1 : 0x0)
            );
        } else {
            out.writeInt(0);
        }

        // Both flags true give 3, only flagH gives 1, and only flagI gives 2.
        int a = flagH ? 0x1 : 0x0;
        if (flagI)
            a= a | 0x2;

        out.writeInt(a);
    }

    public static final Parcelable.Creator<BluetoothLeDevice> CREATOR = new Parcelable.Creator<BluetoothLeDevice>() {
        @Override
        public BluetoothLeDevice createFromParcel(Parcel in) {
            // Reads fields in the same order writeToParcel wrote them; changing one side without
            // the other misreads every later value.
            BluetoothDevice device = BluetoothDevice.CREATOR.createFromParcel(in);
            int deviceType = in.readInt();
            String name = in.readString();
            int rssi = in.readInt();
            ScanResult scanResult;
            ScanRecord scanRecord;
            if (in.readInt()!=0) {
                scanResult = ScanResult.CREATOR.createFromParcel(in);
                scanRecord = scanResult.getScanRecord();
            } else {
                scanResult = null;
                scanRecord = ScanRecord.parseFromBytes(in.createByteArray());
            }

            int a = in.readInt();
            Boolean pairBeforeConnectGatt;
            if (a!=0) {
                // Masking off bit 31 recovers the value: 0x80000001 gives true and 0x80000000
                // gives false.
                pairBeforeConnectGatt = (a & 0x7fffffff)!=0;
            } else {
                pairBeforeConnectGatt = null;
            }
            // The type read back is non-null, so it is kept. If pairing was null and scan data
            // exists, the profile lookup runs again and may fill pairing in.
            BluetoothLeDevice dev = new BluetoothLeDevice(device, name, rssi, scanResult, scanRecord, deviceType, pairBeforeConnectGatt);
            // Applied after construction because the constructor leaves both flags at their
            // default of true.
            int b= in.readInt();
            dev.setFlagH((b & 0x1) !=0);
            dev.setFlagI((b & 0x2) !=0);
            return dev;
        }

        @Override
        public BluetoothLeDevice[] newArray(int size) {
            return new BluetoothLeDevice[size];
        }
    };

    /**
     * Changes only the stored name; the type and pairing chosen at construction stay as they were.
     */
    public void setName(String name) {
        this.name = name;
    }
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Does not update the scan record, so the result and the record can drift apart.
     */
    public void setScanResult(@Nullable ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    /**
     * Replaces the record without touching the result or the name.
     */
    public void setScanRecord2(@Nullable ScanRecord scanRecord) {
        this.scanRecord = scanRecord;
    }

    @Nullable
    public ScanResult getScanResult() {
        return scanResult;
    }

    @Nullable
    public ScanRecord getScanRecord2() {
        return scanRecord;
    }

    /**
     * Null means no choice; shouldPairBeforeConnectGatt reads it as false and
     * shouldPairBeforeConnectGatt2 returns it as null.
     */
    public void setPairBeforeConnectGatt(@Nullable Boolean shouldBeforeConnectGatt) {
        this.pairBeforeConnectGatt = shouldBeforeConnectGatt;
    }

    /**
     * 是否需要配对再连接
     */
    public boolean shouldPairBeforeConnectGatt() {
        return pairBeforeConnectGatt!=null? pairBeforeConnectGatt.booleanValue() : false;
    }

    @Nullable
    public Boolean shouldPairBeforeConnectGatt2() {
        return pairBeforeConnectGatt;
    }
}
