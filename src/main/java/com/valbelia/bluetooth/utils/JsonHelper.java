/*
 * Parses a server answer and reads its "data" member, or reads optional numbers with a fallback.
 */
package com.valbelia.bluetooth.utils;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the SDK server's answers: a JSON object whose "data" holds the result.
 */
public class JsonHelper {
    /**
     * Throws JSONException when the text is not an object or has no "data".
     */
    public static String getDataString(String json) throws JSONException {
        return new JSONObject(json).getString("data");
    }

    public static JSONArray parseDataArray(String json) throws JSONException {
        return new JSONObject(json).getJSONArray("data");
    }

    @Nullable
    public static Long optLong(JSONObject object, String key, @Nullable Long fallback) {
        // A missing key or a JSON null gives the fallback; a value that is there but is not a
        // number gives 0 from optLong, so {"n":"x"} with fallback 5 gives 0.
        return object.has(key) && !object.isNull(key) ? Long.valueOf(object.optLong(key)) : fallback;
    }

    @Nullable
    public static Integer optInteger(JSONObject object, String key, @Nullable Integer fallback) {
        return object.has(key) && !object.isNull(key) ? Integer.valueOf(object.optInt(key)) : fallback;
    }
}
