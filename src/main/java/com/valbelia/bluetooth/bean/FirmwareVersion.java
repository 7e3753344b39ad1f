/*
 * Holds one immutable firmware answer. Every field is final and set once by the constructor, and
 * only platformCode and version are not marked nullable.
 */
package com.valbelia.bluetooth.bean;

import androidx.annotation.Nullable;

import java.util.Date;

/**
 * The newest firmware the server offers for a platform, or the error it answered with.
 */
public class FirmwareVersion {
    public final int platformCode;
    public final String version;
    @Nullable
    public final String name;
    @Nullable
    public final String context;
    @Nullable
    public final Date updateTime;
    /**
     * remindLevel and fileSize are boxed types so that they can hold null, which a primitive int
     * or long could not.
     */
    @Nullable
    public final Integer remindLevel;
    @Nullable
    public final Long fileSize;
    @Nullable
    public final String file;

    public FirmwareVersion(int platformCode, String version, @Nullable String name, @Nullable String context,
                           @Nullable Date updateTime, @Nullable Integer remindLevel, @Nullable Long fileSize, @Nullable String file) {
        this.platformCode = platformCode;
        this.version = version;
        this.name = name;
        this.context = context;
        this.updateTime = updateTime;
        this.remindLevel = remindLevel;
        this.fileSize = fileSize;
        this.file = file;
    }
}
