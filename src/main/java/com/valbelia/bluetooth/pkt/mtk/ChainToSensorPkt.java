/*
 * Packet type whose only override, buildClasses, returns the single class SensorPkt through
 * classes. Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ChainToSensorPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(SensorPkt.class);
    }

    protected ChainToSensorPkt(byte[] bytes) {
        super(bytes);
    }

    protected ChainToSensorPkt(String msg) {
        super(msg);
    }

    protected ChainToSensorPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ChainToSensorPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
