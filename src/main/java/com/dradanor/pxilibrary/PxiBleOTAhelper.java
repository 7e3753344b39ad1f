package com.dradanor.pxilibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The settings and the firmware of one OTA run. The settings come from the PXI_BLE_CONFIG
 * preferences under IPCConstant's PXI_OTA_* keys; the firmware from a file, padded to 128 bytes.
 */
public class PxiBleOTAhelper {
    private static PxiBleOTAhelper instance;

    private SharedPreferences config;
    private byte[] sourceFile;
    private int sourceFileSize;
    private int sourceFileCRC;
    private String otaFileVersion;

    public static synchronized PxiBleOTAhelper getInstance() {
        if (instance == null) {
            instance = new PxiBleOTAhelper();
        }
        return instance;
    }

    /**
     * Reads the settings and the firmware file; the version is the one the firmware carries
     * (at most 10 ASCII characters).
     */
    public void load(Context context, String firmwarePath, String version) {
        config = context.getSharedPreferences(IPCConstant.PXI_BLE_CONFIG, Context.MODE_PRIVATE);
        sourceFile = Util.readSoureFileBin(firmwarePath);
        sourceFileSize = (int) new java.io.File(firmwarePath).length();
        int sum = 0;
        for (byte b : sourceFile == null ? new byte[0] : sourceFile) { // null: no file there
            sum += b & 0xFF;
        }
        sourceFileCRC = sum & 0xFFFF;
        otaFileVersion = version;
    }

    public long getWriteCheckDelay() {
        return config.getLong(IPCConstant.PXI_OTA_WRITE_CHECK_DELAY, 20);
    }

    public long getWriteDelay() {
        return config.getLong(IPCConstant.PXI_OTA_WRITE_DELAY, 10);
    }

    public boolean isEnableVersionCheck() {
        return config.getBoolean(IPCConstant.PXI_OTA_IS_ENABLE_VERSION_CHECK, true);
    }

    public int getOtaTarget() {
        return config.getInt(IPCConstant.PXI_OTA_TARGET, IPCConstant.OTA_MAIN_FW);
    }

    public int getPayloadSize() {
        return config.getInt(IPCConstant.PXI_OTA_PAYLOAD_SIZE, 128);
    }

    public UUID getOTA128bitServiceUUID() {
        return UUID.fromString(config.getString(IPCConstant.PXI_OTA_SERVICE_UUID, null));
    }

    public UUID getOTA128bitchracteristicUUID() {
        return UUID.fromString(config.getString(IPCConstant.PXI_OTA_CHARACTERISTIC_UUID, null));
    }

    /**
     * The 16-bit sum of the firmware's bytes, as the device sums what it receives.
     */
    public int getSourceFileCRC() {
        return sourceFileCRC;
    }

    public byte[] getSourceFile() {
        return sourceFile;
    }

    public int getSourceFileSize() {
        return sourceFileSize;
    }

    public String getOtaFileVersion() {
        return otaFileVersion;
    }
}
