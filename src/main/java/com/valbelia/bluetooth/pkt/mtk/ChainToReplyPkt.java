/*
 * Packet type whose only override, buildClasses, returns the single class ReplyPkt through
 * classes. Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ChainToReplyPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(ReplyPkt.class);
    }

    protected ChainToReplyPkt(byte[] bytes) {
        super(bytes);
    }

    protected ChainToReplyPkt(String msg) {
        super(msg);
    }

    protected ChainToReplyPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ChainToReplyPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
