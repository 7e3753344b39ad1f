/*
 * Reads six signed 32-bit little-endian values from bytes 4–27, directly after SizedParam's four
 * header bytes, so input needs at least 28 bytes.
 */
package com.obvelio.watchFace.item.param;

import com.obvelio.watchFace.exception.WatchFaceException;

@Deprecated
public class ExtraValuesParam extends SizedParam {
    public final int[] values = new int[6];

    public ExtraValuesParam(byte[] data) throws WatchFaceException {
        super(data);

        for (int i = 0; i < this.values.length; i++) {
            values[i] = (data[4 + 4 * i] & 0xFF) | ((data[5 + 4 * i] & 0xFF) << 8) | ((data[6 + 4 * i] & 0xFF) << 16) | ((data[7 + 4 * i] & 0xFF) << 24);
        }
    }
}
