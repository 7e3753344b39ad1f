/*
 * Adds no behaviour to MtkPkt; each of the four constructors hands its arguments unchanged to the
 * matching superclass constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BasicPktOscar extends MtkPkt {
    protected BasicPktOscar(byte[] data) {
        super(data);
    }

    protected BasicPktOscar(String payload) {
        super(payload);
    }

    protected BasicPktOscar(byte[] data, String key) {
        super(data, key);
    }

    protected BasicPktOscar(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
