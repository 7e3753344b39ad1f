/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktEcho extends MtkPkt {
    protected BasicPktEcho(byte[] data) {
        super(data);
    }

    protected BasicPktEcho(String payload) {
        super(payload);
    }

    protected BasicPktEcho(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktEcho(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
