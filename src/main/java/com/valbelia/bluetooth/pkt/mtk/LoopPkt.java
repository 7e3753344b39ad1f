/*
 * Packet type whose only override, buildClasses, returns this class itself through classes. Its
 * four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class LoopPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(LoopPkt.class);
    }

    protected LoopPkt(byte[] bytes) {
        super(bytes);
    }

    protected LoopPkt(String msg) {
        super(msg);
    }

    protected LoopPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected LoopPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
