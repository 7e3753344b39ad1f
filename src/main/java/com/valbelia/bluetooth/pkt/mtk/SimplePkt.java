/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SimplePkt extends MtkPkt {
    protected SimplePkt(byte[] bytes) {
        super(bytes);
    }

    protected SimplePkt(String msg) {
        super(msg);
    }

    protected SimplePkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected SimplePkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
