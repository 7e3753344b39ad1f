/*
 * Sends an HTTP request, GET by default, and copies a 2xx body into a stream, a file, a byte array
 * or a UTF-8 string; every form ends in the three-argument download.
 */
package com.valbelia.bluetooth.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches what the SDK's server addresses (RequestBuilder2) point at.
 */
public class HttpDownloader {
    /** Copies the body into out, closing out afterwards when asked to. */
    public static void download(String url, OutputStream out, boolean closeOut) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status outside 200 to 299, such as 404, throws before the body is read.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(out);
            }
        } finally {
            // Runs on success and on failure, so the connection is always released and, with
            // closeOut, out is closed even when the request throws.
            connection.disconnect();
            if (closeOut) {
                out.close();
            }
        }
    }

    public static void download(String url, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            download(url, out, true);
        }
    }

    public static byte[] fetchBytes(String url) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the body
        // after download has closed it.
        download(url, out, true);
        return out.toByteArray();
    }

    public static String fetchString(String url) throws IOException {
        return new String(fetchBytes(url), StandardCharsets.UTF_8);
    }
}
