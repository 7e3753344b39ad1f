/*
 * Decodes bytes 0–3 little-endian into an int, so 00 00 00 80 yields Integer.MIN_VALUE.
 */
package com.obvelio.watchFace.item.param;

@Deprecated
public class LegacyIntParam extends Param {
    public final int value;

    public LegacyIntParam(byte[] raw) {
        super(raw);

        this.value = (raw[0] & 0xFF) |
                ((raw[1] & 0xFF) << 8) |
                ((raw[2] & 0xFF) << 16) |
                ((raw[3] & 0xFF) << 24);
    }
}
