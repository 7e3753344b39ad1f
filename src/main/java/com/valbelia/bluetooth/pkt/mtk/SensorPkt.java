/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SensorPkt extends MtkPkt {
    protected SensorPkt(byte[] bytes) {
        super(bytes);
    }

    protected SensorPkt(String msg) {
        super(msg);
    }

    protected SensorPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected SensorPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
