/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class DisplayPkt extends MtkPkt {
    protected DisplayPkt(byte[] bytes) {
        super(bytes);
    }

    protected DisplayPkt(String msg) {
        super(msg);
    }

    protected DisplayPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected DisplayPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
