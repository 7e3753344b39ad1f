/*
 * Passes the command builders' debug, info, warn and error calls on to Log's d, i, w and e, so
 * they reach the same console, files and loggers.
 */
package com.valbelia.command;

import com.valbelia.bluetooth.utils.Log;

/**
 * The command builders' log, handed on to the SDK's.
 */
public class Log2 {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
