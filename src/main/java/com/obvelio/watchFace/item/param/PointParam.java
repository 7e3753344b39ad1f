/*
 * Decodes one point from bytes 0–3, x from bytes 0–1 and y from bytes 2–3, each unsigned
 * little-endian in the range 0 to 65535.
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.item.Point;

/**
 * 坐标
 */
@Deprecated
public class PointParam extends Param {
    public final Point point;

    public PointParam(byte[] raw) {
        super(raw);

        this.point = new Point((raw[0] & 0xFF) | ((raw[1] & 0xFF) << 8),
                (raw[2] & 0xFF) | ((raw[3] & 0xFF) << 8));
    }
}
