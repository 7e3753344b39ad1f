/*
 * FOTA flow stages, from restart through restore and commit to completion; FotaSession.currentStep
 * holds one.
 */
package com.lorvevel.libfota.constant;

/**
 * Fota Flow Step
 */
public enum FotaFlowStep {
    RestartFota,
    NeedToUpdateReconnectNvKey,
    StartFota,
    RestoreOldFileSystem,
    RestoreNewFileSystem,
    RestartNvKeyUpdate,
    Commit,
    FotaComplete,
    UNKNOWN
}
