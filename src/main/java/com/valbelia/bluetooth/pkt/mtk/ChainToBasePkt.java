/*
 * Packet type whose only override, buildClasses, returns the single class BasePacketR1 through
 * classes. Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ChainToBasePkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(BasePacketR1.class);
    }

    protected ChainToBasePkt(byte[] bytes) {
        super(bytes);
    }

    protected ChainToBasePkt(String msg) {
        super(msg);
    }

    protected ChainToBasePkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ChainToBasePkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
