/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktMike extends MtkPkt {
    protected BasicPktMike(byte[] data) {
        super(data);
    }

    protected BasicPktMike(String payload) {
        super(payload);
    }

    protected BasicPktMike(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktMike(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
