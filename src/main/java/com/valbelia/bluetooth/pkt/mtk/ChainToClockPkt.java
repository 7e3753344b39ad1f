/*
 * Packet type whose only override, buildClasses, returns the single class ClockPkt through
 * classes. Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ChainToClockPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(ClockPkt.class);
    }

    protected ChainToClockPkt(byte[] bytes) {
        super(bytes);
    }

    protected ChainToClockPkt(String msg) {
        super(msg);
    }

    protected ChainToClockPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ChainToClockPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
