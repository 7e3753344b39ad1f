package com.valbelia.bluetooth.utils.bytes;

/**
 * Writes numbers into byte arrays, least significant byte first, as the watch's files store them.
 */
public class ByteWriter {

    public static void writeShort(byte[] buf, int offset, int value) {
        buf[offset] = (byte) value;
        buf[offset + 1] = (byte) (value >> 8);
    }
}
