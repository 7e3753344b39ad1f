/*
 * Adds no behaviour of its own to MtkPkt; each of the four constructors hands its arguments
 * unchanged to the matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktNovember extends MtkPkt {
    protected BasicPktNovember(byte[] data) {
        super(data);
    }

    protected BasicPktNovember(String payload) {
        super(payload);
    }

    protected BasicPktNovember(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktNovember(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
