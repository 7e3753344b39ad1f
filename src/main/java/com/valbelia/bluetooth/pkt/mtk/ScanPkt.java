/*
 * Packet type with no behavior of its own; each of its four constructors passes its arguments
 * unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ScanPkt extends MtkPkt {
    protected ScanPkt(byte[] bytes) {
        super(bytes);
    }

    protected ScanPkt(String msg) {
        super(msg);
    }

    protected ScanPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ScanPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
