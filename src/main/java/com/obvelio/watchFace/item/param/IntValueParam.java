/*
 * Reads a single signed 32-bit little-endian int from the first four bytes; no type byte precedes
 * it.
 */
package com.obvelio.watchFace.item.param;

public class IntValueParam extends Param {
    public final int value;

    public IntValueParam(byte[] raw) {
        super(raw);

        this.value = (raw[0] & 0xFF) |
                ((raw[1] & 0xFF) << 8) |
                ((raw[2] & 0xFF) << 16) |
                ((raw[3] & 0xFF) << 24);
    }
}
