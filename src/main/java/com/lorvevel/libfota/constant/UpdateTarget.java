/*
 * Selects the update target; FotaOptions and FotaSession both default to Fota.
 */
package com.lorvevel.libfota.constant;

/**
 * Update Target
 */
public enum UpdateTarget {
    Fota,
    FileSystem
}
