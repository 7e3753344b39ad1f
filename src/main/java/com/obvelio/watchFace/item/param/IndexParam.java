/*
 * Extends ComplexParam's 16-byte layout with one unsigned index byte at offset 16, so input needs
 * 17 bytes.
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.exception.WatchFaceException;

@Deprecated
public class IndexParam extends ComplexParam {
    public final int index;

    public IndexParam(byte[] raw) throws WatchFaceException {
        super(raw);

        // 索引
        this.index = raw[16] & 0xFF;
    }
}
