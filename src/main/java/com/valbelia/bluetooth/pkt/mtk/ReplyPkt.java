/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ReplyPkt extends MtkPkt {
    protected ReplyPkt(byte[] bytes) {
        super(bytes);
    }

    protected ReplyPkt(String msg) {
        super(msg);
    }

    protected ReplyPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ReplyPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
