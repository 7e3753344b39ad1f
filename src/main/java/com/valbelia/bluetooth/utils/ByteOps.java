package com.valbelia.bluetooth.utils;

/**
 * Numbers in bytes. ByteReader reads FunDo frame bodies, most significant byte first (as
 * bytes.ByteReader writes them); READER and ByteWriter read and write the watch's files, least
 * significant byte first (as the face file parameters are stored); ByteEncoder writes the other
 * way round from ByteWriter.
 */
public class ByteOps {
    public static final FileReader READER = new FileReader();

    public static class FileReader {
        public int readShort(byte[] data, int offset) {
            return ByteWriter.readUShort(data, offset);
        }

        public int readFirstShort(byte[] data) {
            return readShort(data, 0);
        }

        public int readInt(byte[] data, int offset) {
            return ByteWriter.readInt(data, offset);
        }

        public int readFirstInt(byte[] data) {
            return readInt(data, 0);
        }

        public long readUInt(byte[] data, int offset) {
            return readInt(data, offset) & 0xFFFFFFFFL;
        }
    }

    public static class ByteWriter {
        public static int readUShort(byte[] data, int offset) {
            return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
        }

        public static int readInt(byte[] data, int offset) {
            return readUShort(data, offset) | readUShort(data, offset + 2) << 16;
        }

        public static void writeShort(byte[] data, int offset, int value) {
            data[offset] = (byte) value;
            data[offset + 1] = (byte) (value >> 8);
        }

        public static void writeInt(byte[] data, int offset, int value) {
            writeShort(data, offset, value);
            writeShort(data, offset + 2, value >> 16);
        }

        public static void writeInt(byte[] data, int value) {
            writeInt(data, 0, value);
        }
    }

    /** Hands on to bytes.ByteReader, which writes the same order. */
    public static class ByteEncoder {
        public static void putShort(byte[] data, int offset, int value) {
            com.valbelia.bluetooth.utils.bytes.ByteReader.writeUnsignedShort(data, offset, value);
        }

        public static void putInt(byte[] data, int offset, int value) {
            com.valbelia.bluetooth.utils.bytes.ByteReader.writeUInt32(data, offset, value);
        }
    }

    /** Under the names the parsers call, the reads of bytes.ByteReader. */
    public static class ByteReader {
        public static int readUInt16(byte[] data, int offset) {
            return com.valbelia.bluetooth.utils.bytes.ByteReader.readUnsignedShort(data, offset);
        }

        public static short readShort(byte[] data, int offset) {
            return com.valbelia.bluetooth.utils.bytes.ByteReader.readShortRaw(data, offset);
        }

        public static int readUInt24(byte[] data, int offset) {
            return com.valbelia.bluetooth.utils.bytes.ByteReader.readUInt24(data, offset);
        }

        public static int readInt32(byte[] data, int offset) {
            return com.valbelia.bluetooth.utils.bytes.ByteReader.readInt(data, offset);
        }

        public static long readUInt32(byte[] data, int offset) {
            return com.valbelia.bluetooth.utils.bytes.ByteReader.readLong(data, offset);
        }
    }
}
