/*
 * Adds width and height, each one unsigned byte from 0 to 255, read from bytes 2 and 3 after type
 * and align.
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.exception.WatchFaceException;

public class SizedParam extends AlignedParam {
    public final int width;
    public final int height;

    public SizedParam(byte[] raw) throws WatchFaceException {
        super(raw);

        // 宽度
        this.width = raw[2] & 0xFF;
        // 高度
        this.height = raw[3] & 0xFF;
    }
}
