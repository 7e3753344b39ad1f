/*
 * Orders update stages from RoleSwitch through StartFota, StartNvKeyUpdate and TwsCommit to
 * FotaComplete.
 */
package com.lorvevel.libfota.constant;

/**
 * Fota Update Step
 */
public enum FotaUpdateStep {
    RoleSwitch,
    StartFota,
    StartNvKeyUpdate,
    TwsCommit,
    FotaComplete,
    UNKNOWN
}
