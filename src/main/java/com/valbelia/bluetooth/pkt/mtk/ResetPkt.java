/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ResetPkt extends MtkPkt {
    protected ResetPkt(byte[] bytes) {
        super(bytes);
    }

    protected ResetPkt(String msg) {
        super(msg);
    }

    protected ResetPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ResetPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
