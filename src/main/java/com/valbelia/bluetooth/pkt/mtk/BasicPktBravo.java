/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktBravo extends MtkPkt {
    protected BasicPktBravo(byte[] data) {
        super(data);
    }

    protected BasicPktBravo(String payload) {
        super(payload);
    }

    protected BasicPktBravo(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktBravo(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
