/*
 * Reads byte 0 as an unsigned type code from 0 to 255, before any subclass constructor decodes
 * further bytes.
 */
package com.obvelio.watchFace.item.param;

public abstract class TypedParam extends Param {
    public final int type;

    public TypedParam(byte[] raw) {
        super(raw);

        // 类型
        this.type = raw[0] & 0xFF;
    }
}
