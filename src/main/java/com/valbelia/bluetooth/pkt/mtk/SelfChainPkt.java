/*
 * Packet type whose only override, buildClasses, returns this class itself through classes. Its
 * four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfChainPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(SelfChainPkt.class);
    }

    protected SelfChainPkt(byte[] bytes) {
        super(bytes);
    }

    protected SelfChainPkt(String msg) {
        super(msg);
    }

    protected SelfChainPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected SelfChainPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
