package com.valbelia.bluetooth.utils.bytes;

/**
 * Writes numbers into byte arrays, least significant byte first, as the watch's files store them.
 */
public class ByteWriter {

    public static void writeShort(byte[] buf, int offset, int value) {
        buf[offset] = (byte) value;
        buf[offset + 1] = (byte) (value >> 8);
    }

    public static void writeUInt24At(byte[] buf, int offset, int value) {
        writeShort(buf, offset, value);
        buf[offset + 2] = (byte) (value >> 16);
    }

    public static void writeUInt32At(byte[] buf, int offset, long value) {
        writeShort(buf, offset, (int) value);
        writeShort(buf, offset + 2, (int) (value >> 16));
    }
}
