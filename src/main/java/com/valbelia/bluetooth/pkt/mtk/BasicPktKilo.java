/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktKilo extends MtkPkt {
    protected BasicPktKilo(byte[] data) {
        super(data);
    }

    protected BasicPktKilo(String payload) {
        super(payload);
    }

    protected BasicPktKilo(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktKilo(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
