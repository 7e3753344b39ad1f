/*
 * Holds scan options chosen through Builder and turns them into the platform's own settings with
 * toPlatform, the only place the legacy flag is read.
 */
package com.valbelia.bluetooth.le.scanner;

/**
 * How to scan: the platform's scan mode, and whether only legacy advertisements count.
 */
public class ScanSettings {
    private final int scanMode;
    private final boolean legacy;

    private ScanSettings(int scanMode, boolean legacy) {
        this.scanMode = scanMode;
        this.legacy = legacy;
    }

    public int getScanMode() {
        return scanMode;
    }

    /**
     * Each call builds a new platform settings object from the two stored values.
     */
    android.bluetooth.le.ScanSettings toPlatform() {
        return new android.bluetooth.le.ScanSettings.Builder().setScanMode(scanMode).setLegacy(legacy).build();
    }

    public static class Builder {
        /**
         * Without setter calls, build gives low-power scanning of legacy advertisements only.
         */
        private int scanMode = android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_POWER;
        private boolean legacy = true;

        public Builder setScanMode(int scanMode) {
            this.scanMode = scanMode;
            return this;
        }

        public Builder setLegacy(boolean legacy) {
            this.legacy = legacy;
            return this;
        }

        public ScanSettings build() {
            return new ScanSettings(scanMode, legacy);
        }
    }
}
