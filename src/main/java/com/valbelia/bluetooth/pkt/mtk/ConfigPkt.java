/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ConfigPkt extends MtkPkt {
    protected ConfigPkt(byte[] bytes) {
        super(bytes);
    }

    protected ConfigPkt(String msg) {
        super(msg);
    }

    protected ConfigPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ConfigPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
