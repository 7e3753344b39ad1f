package com.valbelia.bluetooth.pkt.mtk;

/**
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
public class VersionPkt extends MtkPkt {
    protected VersionPkt(byte[] bytes) {
        super(bytes);
    }

    protected VersionPkt(String msg) {
        super(msg);
    }

    protected VersionPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected VersionPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
