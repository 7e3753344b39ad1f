package com.valbelia.bluetooth.utils;

/**
 * Reads numbers out of FunDo frame bodies, most significant byte first (as
 * bytes.ByteReader writes them).
 */
public class ByteOps {
    public static class ByteReader {
        public static int readUInt16(byte[] data, int offset) {
            return (data[offset] & 0xFF) << 8 | (data[offset + 1] & 0xFF);
        }

        public static short readShort(byte[] data, int offset) {
            return (short) readUInt16(data, offset);
        }

        public static int readUInt24(byte[] data, int offset) {
            return (data[offset] & 0xFF) << 16 | readUInt16(data, offset + 1);
        }

        public static int readInt32(byte[] data, int offset) {
            return readUInt16(data, offset) << 16 | readUInt16(data, offset + 2);
        }

        public static long readUInt32(byte[] data, int offset) {
            return readInt32(data, offset) & 0xFFFFFFFFL;
        }
    }
}
