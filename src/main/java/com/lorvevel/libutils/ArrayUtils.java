/*
 * Joins two byte arrays into a new one holding array1's bytes followed by array2's, so {1, 2} and
 * {3} give {1, 2, 3}.
 */
package com.lorvevel.libutils;

public class ArrayUtils {
    public ArrayUtils() {
    }

    public static byte[] concat(byte[] array1, byte[] array2) {
        byte[] result = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }
}
