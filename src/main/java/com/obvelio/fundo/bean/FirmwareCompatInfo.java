package com.obvelio.fundo.bean;

import androidx.annotation.Nullable;

/**
 * What firmware the watch takes: its chip id and current version, and from newer watches whether
 * USD is on and its hardware ids.
 */
public class FirmwareCompatInfo {
    public final int reqChipId;
    public final int longVer;
    public final int midVer;
    public final int shortVer;
    @Nullable
    public final Boolean usdEnabled;
    @Nullable
    public final Integer hardwareComId;
    @Nullable
    public final Integer hardwareSpecialId;

    public FirmwareCompatInfo(int reqChipId, int longVer, int midVer, int shortVer, @Nullable Boolean usdEnabled,
                              @Nullable Integer hardwareComId, @Nullable Integer hardwareSpecialId) {
        this.reqChipId = reqChipId;
        this.longVer = longVer;
        this.midVer = midVer;
        this.shortVer = shortVer;
        this.usdEnabled = usdEnabled;
        this.hardwareComId = hardwareComId;
        this.hardwareSpecialId = hardwareSpecialId;
    }
}
