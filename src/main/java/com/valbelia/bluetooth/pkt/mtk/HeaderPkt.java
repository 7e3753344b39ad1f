/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class HeaderPkt extends MtkPkt {
    protected HeaderPkt(byte[] bytes) {
        super(bytes);
    }

    protected HeaderPkt(String msg) {
        super(msg);
    }

    protected HeaderPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected HeaderPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
