package com.valbelia.bluetooth.pkt.mtk;

/**
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
public class TrailerPkt extends MtkPkt {
    protected TrailerPkt(byte[] bytes) {
        super(bytes);
    }

    protected TrailerPkt(String msg) {
        super(msg);
    }

    protected TrailerPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected TrailerPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
