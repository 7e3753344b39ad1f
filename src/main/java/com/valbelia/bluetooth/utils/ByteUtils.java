/*
 * Reads and writes fixed-width numbers in byte arrays: BigEndian hands its writes on to
 * bytes.ByteReader, and LittleEndian puts the least significant byte first.
 */
package com.valbelia.bluetooth.utils;

/**
 * Numbers in byte arrays, in either byte order.
 */
public class ByteUtils {
    public static class BigEndian {
        public static void putUInt32(byte[] buf, int offset, long value) {
            com.valbelia.bluetooth.utils.bytes.ByteReader.writeUInt32(buf, offset, value);
        }
    }

    public static class LittleEndian {
        /**
         * Bytes 01 02 03 read as 0x030201, and the result is never negative.
         */
        public static int getUInt24(byte[] buf, int offset) {
            return (buf[offset] & 0xFF) | (buf[offset + 1] & 0xFF) << 8 | (buf[offset + 2] & 0xFF) << 16;
        }

        public static long getUInt32(byte[] buf, int offset) {
            return ByteOps.READER.readUInt(buf, offset);
        }

        /**
         * Only the low 24 bits of value are stored; any higher bits are dropped.
         */
        public static void putUInt24(byte[] buf, int offset, int value) {
            buf[offset] = (byte) value;
            buf[offset + 1] = (byte) (value >> 8);
            buf[offset + 2] = (byte) (value >> 16);
        }
    }
}
