/*
 * Reads a whole stream, and closes things while ignoring IOException.
 */
package com.valbelia.bluetooth.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IoUtils {
    public static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Only IOException is swallowed, so runtime exceptions from close still propagate.
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
