package com.valbelia.bluetooth.utils;

import android.content.Context;

import com.obvelio.fundo.ParseUtils;

import java.nio.charset.Charset;

public class Utils {

    /**
     * The longest start of s that encodes to at most maxBytes in the charset
     * (ParseUtils.encodeTruncated). With ellipsis, a cut string ends in "…" within the same limit.
     */
    public static String truncateToBytes(String s, int maxBytes, Charset charset, boolean ellipsis) {
        if (s == null || s.getBytes(charset).length <= maxBytes) {
            return s;
        }
        String tail = ellipsis ? "\u2026" : "";
        byte[] kept = ParseUtils.encodeTruncated(s, charset, maxBytes - tail.getBytes(charset).length);
        return new String(kept, charset) + tail;
    }

    /** The id of an app resource by its type and name; 0 when there is none. */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
