/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class BatteryPkt extends MtkPkt {
    protected BatteryPkt(byte[] bytes) {
        super(bytes);
    }

    protected BatteryPkt(String msg) {
        super(msg);
    }

    protected BatteryPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected BatteryPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
