/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class PowerPkt extends MtkPkt {
    protected PowerPkt(byte[] bytes) {
        super(bytes);
    }

    protected PowerPkt(String msg) {
        super(msg);
    }

    protected PowerPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected PowerPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
