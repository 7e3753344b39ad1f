/*
 * Packet type whose only override, buildClasses, returns the single class ConfigPkt through
 * classes. Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ChainToConfigPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(ConfigPkt.class);
    }

    protected ChainToConfigPkt(byte[] bytes) {
        super(bytes);
    }

    protected ChainToConfigPkt(String msg) {
        super(msg);
    }

    protected ChainToConfigPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ChainToConfigPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
