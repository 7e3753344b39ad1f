/*
 * Packet type annotated with g0 under key "GET,2". Its buildClasses returns only this class
 * itself, and its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key = "GET,2")
public class GetTwoPkt extends MtkPkt {
    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(GetTwoPkt.class);
    }

    protected GetTwoPkt(byte[] bytes) {
        super(bytes);
    }

    protected GetTwoPkt(String msg) {
        super(msg);
    }

    protected GetTwoPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected GetTwoPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
