/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktDelta extends MtkPkt {
    protected BasicPktDelta(byte[] data) {
        super(data);
    }

    protected BasicPktDelta(String payload) {
        super(payload);
    }

    protected BasicPktDelta(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktDelta(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
