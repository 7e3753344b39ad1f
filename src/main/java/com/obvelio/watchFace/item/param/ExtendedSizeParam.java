/*
 * Adds nothing to SizedParam; decoding stays type, align, width and height from bytes 0–3.
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.exception.WatchFaceException;

public class ExtendedSizeParam extends SizedParam {

    public ExtendedSizeParam(byte[] raw) throws WatchFaceException {
        super(raw);
    }
}
