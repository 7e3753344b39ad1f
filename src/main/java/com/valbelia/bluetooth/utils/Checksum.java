package com.valbelia.bluetooth.utils;

import java.util.zip.CRC32;

/**
 * The CRC-32 that face files and watch-face transfers carry: over the bytes given to the
 * constructor and to update, in order.
 */
public class Checksum {
    private final CRC32 crc = new CRC32();

    public Checksum() {
    }

    public Checksum(byte[] data, int offset, int length) {
        update(data, offset, length);
    }

    public void update(byte[] data, int offset, int length) {
        crc.update(data, offset, length);
    }

    public int getValue() {
        return (int) crc.getValue();
    }
}
