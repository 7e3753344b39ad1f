/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class EchoPkt extends MtkPkt {
    protected EchoPkt(byte[] bytes) {
        super(bytes);
    }

    protected EchoPkt(String msg) {
        super(msg);
    }

    protected EchoPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected EchoPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
