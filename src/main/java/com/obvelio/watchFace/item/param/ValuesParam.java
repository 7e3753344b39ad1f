/*
 * Keeps the four header bytes of SizedParam, then reads six signed 32-bit little-endian values
 * from bytes 4 through 27.
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.exception.WatchFaceException;

@Deprecated
public class ValuesParam extends SizedParam {
    public final int[] values = new int[6];

    public ValuesParam(byte[] raw) throws WatchFaceException {
        super(raw);

        for (int i = 0; i < this.values.length; i++) {
            values[i] = (raw[4 + 4 * i] & 0xFF) | ((raw[5 + 4 * i] & 0xFF) << 8) | ((raw[6 + 4 * i] & 0xFF) << 16) | ((raw[7 + 4 * i] & 0xFF) << 24);
        }
    }
}
