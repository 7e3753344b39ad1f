/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class AckPkt extends MtkPkt {
    protected AckPkt(byte[] bytes) {
        super(bytes);
    }

    protected AckPkt(String msg) {
        super(msg);
    }

    protected AckPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected AckPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
