/*
 * Keeps one id and the address of the last connected watch in a single private preferences file.
 * apply writes to disk in the background, but reads in the same process see the new value at once.
 */
package com.valbelia.bluetooth.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * Ids the SDK keeps across runs, in its own preferences.
 */
public class IdStorage {
    private static final String PREFS = "com.valbelia.bluetooth.ids";
    private static final String KEY_ID = "id";
    private static final String KEY_CONNECTED = "connected";

    public static String readId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, null);
    }

    public static void saveId(Context context, String id) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ID, id).apply();
    }

    /** The watch last connected, or none (null). */
    public static void saveConnectedDevice(Context context, BluetoothDevice device) {
        // Storing null removes the key, so getConnectedAddress then returns null, the same as when
        // nothing was ever saved.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_CONNECTED, device == null ? null : device.getAddress()).apply();
    }

    public static String getConnectedAddress(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONNECTED, null);
    }
}
