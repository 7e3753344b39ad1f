package com.obvelio.fundo.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The watch's firmware as it reports it: version, platform code, firmware number and, from newer
 * watches, a detailed version.
 */
public class FirmwareInfo {
    public final String version;
    public final int platformCode;
    public final int firmwareNumber;
    @Nullable
    public final String detailedVersion;

    public FirmwareInfo(String version, int platformCode, int firmwareNumber, @Nullable String detailedVersion) {
        this.version = version;
        this.platformCode = platformCode;
        this.firmwareNumber = firmwareNumber;
        this.detailedVersion = detailedVersion;
    }

    @NonNull
    @Override
    public String toString() {
        return "version=" + version + " platformCode=" + platformCode + " firmwareNumber=" + firmwareNumber + " detailedVersion=" + detailedVersion;
    }
}
