/*
 * Packet type annotated with g0 under key "GET,1". Its buildClasses returns only this class
 * itself, and its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key = "GET,1")
public class GetOnePkt extends MtkPkt {
    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(GetOnePkt.class);
    }

    protected GetOnePkt(byte[] bytes) {
        super(bytes);
    }

    protected GetOnePkt(String msg) {
        super(msg);
    }

    protected GetOnePkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected GetOnePkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
