/*
 * Adds one unsigned style byte at offset 4, after the type, align, width and height header bytes.
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.exception.WatchFaceException;

public class StyleParam extends ExtendedSizeParam {
    public final int style;

    public StyleParam(byte[] raw) throws WatchFaceException {
        super(raw);

        this.style = raw[4] & 0xFF;
    }
}
