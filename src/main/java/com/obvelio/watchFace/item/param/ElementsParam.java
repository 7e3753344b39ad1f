/*
 * Reads a type byte, a 24-bit little-endian size from bytes 1–3, then eleven 16-bit little-endian
 * points from byte 4 on, needing at least 48 bytes.
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.item.Point;

public class ElementsParam extends TypedParam {
    private final int size;

    public final Point[] points;

    public ElementsParam(byte[] raw) {
        super(raw);

        size = (raw[1] & 0xFF) | ((raw[2] & 0xFF) << 8) | ((raw[3] & 0xFF) << 16);

        // 多个坐标点
        points = new Point[11];

        for (int i = 0; i < this.points.length; i++) {
            // Point i takes x from bytes 4+4i and 5+4i and y from the next two; for i = 10 that is
            // bytes 44–47.
            this.points[i] = new Point((raw[4 + 4 * i] & 0xFF) | ((raw[5 + 4 * i] & 0xFF) << 8),
                    (raw[6 + 4 * i] & 0xFF) | ((raw[7 + 4 * i] & 0xFF) << 8));
        }
    }
}
