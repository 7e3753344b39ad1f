/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktJuliet extends MtkPkt {
    protected BasicPktJuliet(byte[] data) {
        super(data);
    }

    protected BasicPktJuliet(String payload) {
        super(payload);
    }

    protected BasicPktJuliet(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktJuliet(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
