/*
 * Packet type whose only override, buildClasses, returns the single class ProbePkt through
 * classes. Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ChainToProbePkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(ProbePkt.class);
    }

    protected ChainToProbePkt(byte[] bytes) {
        super(bytes);
    }

    protected ChainToProbePkt(String msg) {
        super(msg);
    }

    protected ChainToProbePkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ChainToProbePkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
