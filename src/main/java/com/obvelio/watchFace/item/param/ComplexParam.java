/*
 * Decodes a 16-byte layout: type and align in bytes 0–1, width and height as single unsigned
 * bytes, a 16-bit little-endian origin in bytes 4–7, then two 32-bit little-endian offsets.
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.exception.WatchFaceException;
import com.obvelio.watchFace.item.Point;

@Deprecated
public class ComplexParam extends AlignedParam {
    public final int width;
    public final int height;
    public final Point origin;
    public final int offsetX;
    public final int offsetY;

    public ComplexParam(byte[] raw) throws WatchFaceException {
        super(raw);

        // 宽度
        this.width = raw[2] & 0xFF;
        // 高度
        this.height = raw[3] & 0xFF;

        // 坐标
        this.origin = new Point(
                (raw[4] & 0xFF) | (((raw[5]) & 0xFF) << 8),
                (raw[6] & 0xFF) | (((raw[7]) & 0xFF) << 8)
        );

        // Four bytes are combined low byte first; FF FF FF FF gives -1 because the top bit lands
        // in the int's sign bit, so offsets can be negative.
        this.offsetX = (raw[8] & 0xFF) | ((raw[9] & 0xFF) << 8) | ((raw[10] & 0xFF) << 16) | ((raw[11] & 0xFF) << 24);
        this.offsetY = (raw[12] & 0xFF) | ((raw[13] & 0xFF) << 8) | ((raw[14] & 0xFF) << 16) | ((raw[15] & 0xFF) << 24);
    }
}
