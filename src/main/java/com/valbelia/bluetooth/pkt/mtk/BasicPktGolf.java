/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktGolf extends MtkPkt {
    protected BasicPktGolf(byte[] data) {
        super(data);
    }

    protected BasicPktGolf(String payload) {
        super(payload);
    }

    protected BasicPktGolf(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktGolf(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
