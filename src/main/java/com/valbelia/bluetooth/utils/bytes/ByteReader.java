/*
 * Reads and writes numbers most significant byte first at a given offset; the wider forms are
 * built from the 16-bit ones, and writes keep only the low bits that fit.
 */
package com.valbelia.bluetooth.utils.bytes;

/**
 * Numbers in FunDo frame bodies, most significant byte first (as the sea-level pressure the
 * request builders write shows).
 */
public class ByteReader {
    /** One byte, unsigned. */
    public static short readShort(byte[] buf, int offset) {
        return (short) (buf[offset] & 0xFF);
    }

    public static int readUnsignedShort(byte[] buf, int offset) {
        // Bytes 01 02 give 0x0102, which is 258.
        return (buf[offset] & 0xFF) << 8 | (buf[offset + 1] & 0xFF);
    }

    public static short readShortRaw(byte[] buf, int offset) {
        // Bytes FF FE give 65534, which the cast turns into -2.
        return (short) readUnsignedShort(buf, offset);
    }

    public static int readUInt24(byte[] buf, int offset) {
        return (buf[offset] & 0xFF) << 16 | readUnsignedShort(buf, offset + 1);
    }

    public static int readInt(byte[] buf, int offset) {
        // Signed: bytes 80 00 00 00 give Integer.MIN_VALUE, which readLong's mask turns into
        // 2147483648.
        return readUnsignedShort(buf, offset) << 16 | readUnsignedShort(buf, offset + 2);
    }

    /** Four bytes, unsigned. */
    public static long readLong(byte[] buf, int offset) {
        return readInt(buf, offset) & 0xFFFFFFFFL;
    }

    /** The first three bytes as major.minor.patch. */
    public static String readVersion(byte[] buf) {
        // Each byte is read unsigned, so bytes 1, 2, 200 give "1.2.200".
        return (buf[0] & 0xFF) + "." + (buf[1] & 0xFF) + "." + (buf[2] & 0xFF);
    }

    public static void writeUnsignedShort(byte[] buf, int offset, int value) {
        buf[offset] = (byte) (value >> 8);
        buf[offset + 1] = (byte) value;
    }

    public static void writeUnsignedShortValue(byte[] buf, int offset, short value) {
        // A negative short is sign-extended, but only its low 16 bits are written, so -1 writes FF
        // FF.
        writeUnsignedShort(buf, offset, value);
    }

    public static void writeUInt24(byte[] buf, int offset, int value) {
        buf[offset] = (byte) (value >> 16);
        writeUnsignedShort(buf, offset + 1, value);
    }

    public static void writeUInt32(byte[] buf, int offset, long value) {
        // Only the low 32 bits of value are written, so 0x100000001 writes 00 00 00 01.
        writeUnsignedShort(buf, offset, (int) (value >> 16));
        writeUnsignedShort(buf, offset + 2, (int) value);
    }

    public static void writeUInt32ToStart(byte[] buf, long value) {
        writeUInt32(buf, 0, value);
    }

    public static void writeByte(byte[] buf, int offset, int value) {
        buf[offset] = (byte) value;
    }

    /** Eight bytes. */
    public static void writeLong(byte[] buf, int offset, long value) {
        // The high half goes first, so the eight bytes keep the same order as the other writes.
        writeUInt32(buf, offset, value >> 32);
        writeUInt32(buf, offset + 4, value);
    }
}
