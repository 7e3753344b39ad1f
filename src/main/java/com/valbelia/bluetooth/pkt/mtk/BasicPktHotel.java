/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktHotel extends MtkPkt {
    protected BasicPktHotel(byte[] data) {
        super(data);
    }

    protected BasicPktHotel(String payload) {
        super(payload);
    }

    protected BasicPktHotel(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktHotel(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
