/*
 * Packet type whose only override, buildClasses, returns this class itself through classes. Its
 * four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class LinkPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(LinkPkt.class);
    }

    protected LinkPkt(byte[] bytes) {
        super(bytes);
    }

    protected LinkPkt(String msg) {
        super(msg);
    }

    protected LinkPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected LinkPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
