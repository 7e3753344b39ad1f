/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktIndia extends MtkPkt {
    protected BasicPktIndia(byte[] data) {
        super(data);
    }

    protected BasicPktIndia(String payload) {
        super(payload);
    }

    protected BasicPktIndia(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktIndia(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
