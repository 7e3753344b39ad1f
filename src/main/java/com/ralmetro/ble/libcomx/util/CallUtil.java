package com.ralmetro.ble.libcomx.util;

public class CallUtil {
    /**
     * The callers of the method calling trace, nearest first, at most depth of them.
     */
    public static String trace(int depth) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StringBuilder sb = new StringBuilder();
        for (int i = 2; i < stack.length && i < depth + 2; i++) {
            if (sb.length() > 0) sb.append(" <- ");
            sb.append(stack[i]);
        }
        return sb.toString();
    }
}
