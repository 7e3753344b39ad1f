/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class AudioPkt extends MtkPkt {
    protected AudioPkt(byte[] bytes) {
        super(bytes);
    }

    protected AudioPkt(String msg) {
        super(msg);
    }

    protected AudioPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected AudioPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
