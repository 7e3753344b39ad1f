package com.valbelia.bluetooth.utils.bytes;

/**
 * Writes numbers into byte arrays, least significant byte first, as the watch's files store them.
 */
public class ByteWriter {

    public static void writeShort(byte[] buf, int offset, int value) {
        com.valbelia.bluetooth.utils.ByteOps.ByteWriter.writeShort(buf, offset, value);
    }
}
