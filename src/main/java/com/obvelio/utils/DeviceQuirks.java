/*
 * Returns SDK-dependent settings, with overrides for one listed device model on specific Android
 * versions.
 */
package com.obvelio.utils;

import android.os.Build;

public class DeviceQuirks {

    public static int getQuirkSdkVersion() {
        if ("Redmi Note 3".equals(Build.MODEL) && Build.VERSION.SDK_INT == 21) {
            return 19;
        }

        return 23;
    }

    public static boolean supportsRuntimePermissions() {
        // Runtime permissions are reported only from SDK 23, except for the listed model at
        // exactly SDK 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// 23
            return false;
        }

        if ("Redmi Pro".equals(Build.MODEL) && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            return false;
        }

        return true;
    }

    public static long getRetryIntervalMs() {
        // The listed model on SDK 21 gets a 60 s interval instead of 30 s.
        if ("Redmi Note 3".equals(Build.MODEL) && Build.VERSION.SDK_INT == 21) {
            return 60_000;
        }

        return 30_000;
    }
}
