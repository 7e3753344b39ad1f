/*
 * Decodes bytes 0–3 as one signed 32-bit little-endian int, so 10 27 00 00 gives 10000.
 */
package com.obvelio.watchFace.item.param;

public class IntParam extends Param {
    public final int value;

    public IntParam(byte[] raw) {
        super(raw);

        this.value = (raw[0] & 0xFF) |
                ((raw[1] & 0xFF) << 8) |
                ((raw[2] & 0xFF) << 16) |
                ((raw[3] & 0xFF) << 24);
    }
}
