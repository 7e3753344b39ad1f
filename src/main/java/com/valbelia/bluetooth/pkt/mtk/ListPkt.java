/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ListPkt extends MtkPkt {
    protected ListPkt(byte[] bytes) {
        super(bytes);
    }

    protected ListPkt(String msg) {
        super(msg);
    }

    protected ListPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ListPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
