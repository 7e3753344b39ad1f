/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BodyPkt extends MtkPkt {
    protected BodyPkt(byte[] bytes) {
        super(bytes);
    }

    protected BodyPkt(String msg) {
        super(msg);
    }

    protected BodyPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected BodyPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
