/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktAlpha extends MtkPkt {
    protected BasicPktAlpha(byte[] data) {
        super(data);
    }

    protected BasicPktAlpha(String payload) {
        super(payload);
    }

    protected BasicPktAlpha(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktAlpha(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
