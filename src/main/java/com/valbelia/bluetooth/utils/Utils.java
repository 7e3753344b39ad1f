package com.valbelia.bluetooth.utils;

import java.nio.charset.Charset;

public class Utils {

    /**
     * The longest start of s that encodes to at most maxBytes in the charset, cut between whole
     * characters. With ellipsis, a cut string ends in "…" within the same limit.
     */
    public static String truncateToBytes(String s, int maxBytes, Charset charset, boolean ellipsis) {
        if (s == null || s.getBytes(charset).length <= maxBytes) {
            return s;
        }
        String tail = ellipsis ? "\u2026" : "";
        int limit = maxBytes - tail.getBytes(charset).length;
        int end = 0;
        while (end < s.length()) {
            int next = s.offsetByCodePoints(end, 1);
            if (s.substring(0, next).getBytes(charset).length > limit) {
                break;
            }
            end = next;
        }
        return s.substring(0, end) + tail;
    }
}
