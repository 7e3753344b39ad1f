/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktCharlie extends MtkPkt {
    protected BasicPktCharlie(byte[] data) {
        super(data);
    }

    protected BasicPktCharlie(String payload) {
        super(payload);
    }

    protected BasicPktCharlie(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktCharlie(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
