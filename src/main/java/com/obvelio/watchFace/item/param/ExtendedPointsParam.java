/*
 * Decodes a 68-byte block with no type header: an origin in bytes 0–3, eight points in bytes 4–35
 * and eight 32-bit little-endian values in bytes 36–67. Shorter input throws
 * ArrayIndexOutOfBoundsException.
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.item.Point;

public class ExtendedPointsParam extends Param {
    public final Point origin;
    public final Point[] points;
    public final int[] values;

    public ExtendedPointsParam(byte[] raw) {
        super(raw);

        this.origin = new Point(((raw[0] & 0xFF)) | ((raw[1] & 0xFF) << 8), ((raw[2] & 0xFF)) | ((raw[3] & 0xFF) << 8));

        // 多个坐标点
        this.points = new Point[8];
        for (int i = 0; i < this.points.length; i++) {
            this.points[i] = new Point(((raw[4 + 4 * i] & 0xFF)) | ((raw[5 + 4 * i] & 0xFF) << 8),
                    ((raw[6 + 4 * i] & 0xFF)) | ((raw[7 + 4 * i] & 0xFF) << 8));
        }

        this.values = new int[8];
        for (int i = 0; i < this.values.length; i++) {
            // Values begin right after the last point ends at byte 35; value 7 reads bytes 64–67.
            this.values[i] = (raw[36 + 4 * i] & 0xFF) | ((raw[37 + 4 * i] & 0xFF) << 8) |
                    ((raw[38 + 4 * i] & 0xFF) << 16) | ((raw[39 + 4 * i] & 0xFF) << 24);
        }
    }
}
