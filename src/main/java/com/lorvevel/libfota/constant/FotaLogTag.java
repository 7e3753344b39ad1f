package com.lorvevel.libfota.constant;

/**
 * Fota Log Tag
 */
public class FotaLogTag {

    /**
     * Log tag
     */
    public static final String TAG = "LorvevelFOTA";
}
