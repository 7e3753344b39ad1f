package com.lorvevel.libfota.model;

import com.lorvevel.libfota.constant.FotaFlowStep;
import com.lorvevel.libfota.constant.UpdateTarget;

/**
 * OTA Update Session
 */
public class FotaSession {

    /**
     * Current step of ota update
     */
    public FotaFlowStep currentStep;

    /**
     * Update target
     */
    public UpdateTarget target = UpdateTarget.Fota;

    /**
     * Maximum retries
     */
    public int maxRetries = 4;

    /**
     * Maximum parallel command count
     */
    public int maxParallel = 4;

    /**
     * Checksum enabled
     */
    public boolean checksumEnabled = true;

    /**
     * Automatically reconnection.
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
     * Start data offset
     */
    public int startOffset = 0;
}
