package com.valbelia.bluetooth.utils.bytes;

/**
 * Numbers in FunDo frame bodies, most significant byte first (as the sea-level pressure the
 * request builders write shows).
 */
public class ByteReader {
    public static void writeUnsignedShort(byte[] buf, int offset, int value) {
        buf[offset] = (byte) (value >> 8);
        buf[offset + 1] = (byte) value;
    }

    public static void writeUnsignedShortValue(byte[] buf, int offset, short value) {
        writeUnsignedShort(buf, offset, value);
    }

    public static void writeUInt24(byte[] buf, int offset, int value) {
        buf[offset] = (byte) (value >> 16);
        writeUnsignedShort(buf, offset + 1, value);
    }

    public static void writeUInt32(byte[] buf, int offset, long value) {
        writeUnsignedShort(buf, offset, (int) (value >> 16));
        writeUnsignedShort(buf, offset + 2, (int) value);
    }

    public static void writeUInt32ToStart(byte[] buf, long value) {
        writeUInt32(buf, 0, value);
    }
}
