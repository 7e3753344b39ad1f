/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktLima extends MtkPkt {
    protected BasicPktLima(byte[] data) {
        super(data);
    }

    protected BasicPktLima(String payload) {
        super(payload);
    }

    protected BasicPktLima(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktLima(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
