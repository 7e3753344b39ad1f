/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class StatusPkt extends MtkPkt {
    protected StatusPkt(byte[] bytes) {
        super(bytes);
    }

    protected StatusPkt(String msg) {
        super(msg);
    }

    protected StatusPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected StatusPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
