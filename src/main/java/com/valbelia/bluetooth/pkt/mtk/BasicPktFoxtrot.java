/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktFoxtrot extends MtkPkt {
    protected BasicPktFoxtrot(byte[] data) {
        super(data);
    }

    protected BasicPktFoxtrot(String payload) {
        super(payload);
    }

    protected BasicPktFoxtrot(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktFoxtrot(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
