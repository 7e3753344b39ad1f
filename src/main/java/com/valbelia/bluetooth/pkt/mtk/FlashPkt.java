/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class FlashPkt extends MtkPkt {
    protected FlashPkt(byte[] bytes) {
        super(bytes);
    }

    protected FlashPkt(String msg) {
        super(msg);
    }

    protected FlashPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected FlashPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
