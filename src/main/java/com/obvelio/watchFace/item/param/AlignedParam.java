/*
 * Adds an alignment decoded from byte 1 of the raw parameter, after TypedParam has read byte 0.
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.exception.WatchFaceException;

public abstract class AlignedParam extends TypedParam {
    public final Align align;

    public AlignedParam(byte[] raw) throws WatchFaceException {
        super(raw);
        try {
            // The masked byte is boxed to Integer, so Align.of takes its code branch; codes above
            // 5 fail and are rethrown as WatchFaceException.
            this.align = Align.of(raw[1] & 0xFF);
        } catch (IllegalArgumentException e) {
            throw new WatchFaceException("Invalid Align", e);
        }
    }
}
