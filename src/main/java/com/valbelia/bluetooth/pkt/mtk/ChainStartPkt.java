/*
 * Packet type whose only override, buildClasses, returns the single class BasicPktMike through
 * classes. Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ChainStartPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(BasicPktMike.class);
    }

    protected ChainStartPkt(byte[] bytes) {
        super(bytes);
    }

    protected ChainStartPkt(String msg) {
        super(msg);
    }

    protected ChainStartPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ChainStartPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
