/*
 * Packet type whose only override, buildClasses, returns the single class BatteryPkt through
 * classes. Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ChainToBatteryPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(BatteryPkt.class);
    }

    protected ChainToBatteryPkt(byte[] bytes) {
        super(bytes);
    }

    protected ChainToBatteryPkt(String msg) {
        super(msg);
    }

    protected ChainToBatteryPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ChainToBatteryPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
