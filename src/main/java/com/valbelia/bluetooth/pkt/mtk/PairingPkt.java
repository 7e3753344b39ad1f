/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class PairingPkt extends MtkPkt {
    protected PairingPkt(byte[] bytes) {
        super(bytes);
    }

    protected PairingPkt(String msg) {
        super(msg);
    }

    protected PairingPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected PairingPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
