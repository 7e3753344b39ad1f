/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ProbePkt extends MtkPkt {
    protected ProbePkt(byte[] bytes) {
        super(bytes);
    }

    protected ProbePkt(String msg) {
        super(msg);
    }

    protected ProbePkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ProbePkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
