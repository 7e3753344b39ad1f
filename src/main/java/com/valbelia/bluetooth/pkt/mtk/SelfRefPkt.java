/*
 * Packet type whose only override, buildClasses, returns this class itself through classes. Its
 * four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfRefPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(SelfRefPkt.class);
    }

    protected SelfRefPkt(byte[] bytes) {
        super(bytes);
    }

    protected SelfRefPkt(String msg) {
        super(msg);
    }

    protected SelfRefPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected SelfRefPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
