/*
 * Decodes four points from bytes 0–15 with no header, each as 16-bit little-endian x then y, so 2C
 * 01 64 00 gives (300, 100).
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.item.Point;

/**
 * 坐标
 */
public class PointArrayParam extends Param {
    public final Point[] points = new Point[4];

    public PointArrayParam(byte[] raw) {
        super(raw);


        // 多个坐标点
        for (int i = 0; i < this.points.length; i++) {
            this.points[i] = new Point((raw[4 * i] & 0xFF) | ((raw[4 * i + 1] & 0xFF) << 8),
                    (raw[4 * i + 2] & 0xFF) | ((raw[4 * i + 3] & 0xFF) << 8));
        }
    }
}
