/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ClockPkt extends MtkPkt {
    protected ClockPkt(byte[] bytes) {
        super(bytes);
    }

    protected ClockPkt(String msg) {
        super(msg);
    }

    protected ClockPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ClockPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
