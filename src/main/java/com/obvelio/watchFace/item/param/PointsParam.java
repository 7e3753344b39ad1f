/*
 * Decodes an origin from bytes 0–3 followed by sixteen 4-byte points, so the input must hold at
 * least 68 bytes.
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.item.Point;

public class PointsParam extends Param {
    public final Point origin;
    public final Point[] points;

    public PointsParam(byte[] raw) {
        super(raw);

        this.origin = new Point((raw[0] & 0xFF) | ((raw[1] & 0xFF) << 8),
                (raw[2] & 0xFF) | ((raw[3] & 0xFF) << 8));

        // 多个坐标点
        points = new Point[16];

        for (int i = 0; i < this.points.length; i++) {
            // Point i starts at byte 4+4i; the last one, i = 15, reads bytes 64–67.
            this.points[i] = new Point((raw[4 + 4 * i] & 0xFF) | ((raw[5 + 4 * i] & 0xFF) << 8),
                    (raw[6 + 4 * i] & 0xFF) | ((raw[7 + 4 * i] & 0xFF) << 8));
        }
    }
}
