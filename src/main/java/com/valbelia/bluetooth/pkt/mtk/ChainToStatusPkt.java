/*
 * Packet type whose only override, buildClasses, returns the single class StatusPkt through
 * classes. Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ChainToStatusPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(StatusPkt.class);
    }

    protected ChainToStatusPkt(byte[] bytes) {
        super(bytes);
    }

    protected ChainToStatusPkt(String msg) {
        super(msg);
    }

    protected ChainToStatusPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ChainToStatusPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
