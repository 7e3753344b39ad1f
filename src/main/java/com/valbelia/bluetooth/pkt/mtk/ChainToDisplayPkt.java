/*
 * Packet type whose only override, buildClasses, returns the single class DisplayPkt through
 * classes. Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ChainToDisplayPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(DisplayPkt.class);
    }

    protected ChainToDisplayPkt(byte[] bytes) {
        super(bytes);
    }

    protected ChainToDisplayPkt(String msg) {
        super(msg);
    }

    protected ChainToDisplayPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ChainToDisplayPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
