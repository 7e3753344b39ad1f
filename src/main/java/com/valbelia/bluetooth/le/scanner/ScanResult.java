/*
 * Carries one scan sighting across a Parcel: writeToParcel writes the device, the advertisement's
 * bytes, the RSSI and the timestamp, and CREATOR reads them back in that same order, so the two
 * must change together.
 */
package com.valbelia.bluetooth.le.scanner;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * One sighting of a device: the device, its advertisement, the signal strength and when it was
 * seen.
 */
public class ScanResult implements Parcelable {
    private final BluetoothDevice device;
    @Nullable
    private final ScanRecord scanRecord;
    private final int rssi;
    private final long timestampNanos;

    public ScanResult(BluetoothDevice device, @Nullable ScanRecord scanRecord, int rssi, long timestampNanos) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.timestampNanos = timestampNanos;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Nullable
    public ScanRecord getScanRecord() {
        return scanRecord;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        device.writeToParcel(dest, flags);
        // A missing advertisement is written as a null array, which Parcel.createByteArray gives
        // back as null when the result is read.
        dest.writeByteArray(scanRecord == null ? null : scanRecord.getBytes());
        dest.writeInt(rssi);
        dest.writeLong(timestampNanos);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            // The device comes first and is read by the platform's own BluetoothDevice creator, to
            // match device.writeToParcel.
            BluetoothDevice device = BluetoothDevice.CREATOR.createFromParcel(in);
            // Java evaluates arguments left to right, so the array, the int and the long are read
            // in the order they were written.
            return new ScanResult(device, ScanRecord.parseFromBytes(in.createByteArray()), in.readInt(), in.readLong());
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };
}
