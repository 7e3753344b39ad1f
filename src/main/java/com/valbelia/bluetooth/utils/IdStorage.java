package com.valbelia.bluetooth.utils;

import android.content.Context;

/**
 * Ids the SDK keeps across runs, in its own preferences.
 */
public class IdStorage {
    private static final String PREFS = "com.valbelia.bluetooth.ids";
    private static final String KEY_ID = "id";

    public static String readId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, null);
    }

    public static void saveId(Context context, String id) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ID, id).apply();
    }
}
