/*
 * Converts between bytes and lowercase hex text, and finds where one byte sequence first appears
 * in another.
 */
package com.valbelia.bluetooth.utils;

public class HexUtils {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking after the shift keeps a negative byte's sign bits out, so 0xAB gives "ab".
            sb.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
        }
        return sb.toString();
    }

    /** The bytes a string of hex digit pairs stands for. */
    public static byte[] hexStrToRaw(String hex) {
        // An odd last digit is dropped, and a pair that is not hex makes Integer.parseInt throw
        // NumberFormatException.
        byte[] raw = new byte[hex.length() / 2];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return raw;
    }

    /** Where needle first stands in data, or -1. */
    public static int indexOfBytes(byte[] data, byte[] needle) {
        // An empty needle matches at 0, and a needle longer than data returns -1 without comparing
        // anything.
        outer:
        for (int i = 0; i + needle.length <= data.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
