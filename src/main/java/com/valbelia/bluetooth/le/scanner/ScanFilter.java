/*
 * An immutable scan filter built through Builder. toPlatform copies only the fields that were set
 * into a platform ScanFilter, so unset fields place no restriction on the scan.
 */
package com.valbelia.bluetooth.le.scanner;

import android.os.ParcelUuid;

/**
 * What a scan keeps: devices with the service UUID, the name, the manufacturer data or the
 * address that is set.
 */
public class ScanFilter {
    private final ParcelUuid serviceUuid;
    private final String deviceName;
    private final String deviceAddress;
    /**
     * Meaningful only together with manufacturerData; the builder's default is -1.
     */
    private final int manufacturerId;
    private final byte[] manufacturerData;

    private ScanFilter(Builder b) {
        serviceUuid = b.serviceUuid;
        deviceName = b.deviceName;
        deviceAddress = b.deviceAddress;
        manufacturerId = b.manufacturerId;
        manufacturerData = b.manufacturerData;
    }

    /**
     * The same filter for the platform's scanner.
     */
    android.bluetooth.le.ScanFilter toPlatform() {
        android.bluetooth.le.ScanFilter.Builder b = new android.bluetooth.le.ScanFilter.Builder();
        if (serviceUuid != null) b.setServiceUuid(serviceUuid);
        if (deviceName != null) b.setDeviceName(deviceName);
        if (deviceAddress != null) b.setDeviceAddress(deviceAddress);
        // The check is on the data alone. Builder.setManufacturerData sets the id and the data
        // together, so whenever the data is non-null, the id is the one the caller gave with it.
        if (manufacturerData != null) b.setManufacturerData(manufacturerId, manufacturerData);
        return b.build();
    }

    public static class Builder {
        private ParcelUuid serviceUuid;
        private String deviceName;
        private String deviceAddress;
        private int manufacturerId = -1;
        private byte[] manufacturerData;

        /**
         * Each setter returns the builder for chaining; setting a field twice keeps the last
         * value.
         */
        public Builder setServiceUuid(ParcelUuid serviceUuid) {
            this.serviceUuid = serviceUuid;
            return this;
        }

        public Builder setDeviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setDeviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
            return this;
        }

        public Builder setManufacturerData(int manufacturerId, byte[] manufacturerData) {
            this.manufacturerId = manufacturerId;
            this.manufacturerData = manufacturerData;
            return this;
        }

        /**
         * Each call makes a new filter from the builder's current values; the manufacturer array
         * is shared, not copied.
         */
        public ScanFilter build() {
            return new ScanFilter(this);
        }
    }
}
