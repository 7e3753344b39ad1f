package com.lorvevel.libfota.model;

import com.lorvevel.libfota.constant.UpdateTarget;

/**
 * OTA Options
 */
public class FotaOptions {
    /**
     * Update target
     */
    public UpdateTarget target = UpdateTarget.Fota;

    /**
     * Maximum retries
     */
    public int maxRetries = 4;

    /**
     * Maximum parallel
     */
    public int maxParallel = 4;

    /**
     * Checksum enabled
     */
    public boolean checksumEnabled = true;

    /**
     * Auto reconnect
     */
    public boolean autoReconnect = true;

    /**
     * Skip integrity check
     */
    public boolean skipIntegrityCheck = false;

    /**
     * Minimum battery level
     */
    public int minBatteryLevel = 70;

    /**
     * Start offset
     */
    public int startOffset = 0;
}
