/*
 * Sends debug and error messages to the Android log under one fixed tag.
 */
package com.caltenex.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "caltenex";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
