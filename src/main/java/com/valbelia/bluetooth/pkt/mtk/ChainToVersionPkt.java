/*
 * Packet type whose only override, buildClasses, returns the single class VersionPkt through
 * classes. Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ChainToVersionPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(VersionPkt.class);
    }

    protected ChainToVersionPkt(byte[] bytes) {
        super(bytes);
    }

    protected ChainToVersionPkt(String msg) {
        super(msg);
    }

    protected ChainToVersionPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ChainToVersionPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
