/*
 * Packet type annotated with g0: key "RET,1", addedInProtocolVersion 1, usableProtocolVersion
 * "1.000". Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(addedInProtocolVersion = 1, key = "RET,1", usableProtocolVersion = "1.000")
public class RetPkt extends MtkPkt {
    protected RetPkt(byte[] bytes) {
        super(bytes);
    }

    protected RetPkt(String msg) {
        super(msg);
    }

    protected RetPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected RetPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
