/*
 * Packet type whose only override, buildClasses, returns the single class ScanPkt through classes.
 * Its four constructors pass their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class ChainToScanPkt extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(ScanPkt.class);
    }

    protected ChainToScanPkt(byte[] bytes) {
        super(bytes);
    }

    protected ChainToScanPkt(String msg) {
        super(msg);
    }

    protected ChainToScanPkt(byte[] original, String msg) {
        super(original, msg);
    }

    protected ChainToScanPkt(byte[] original, String msg, String[] strings) {
        super(original, msg, strings);
    }
}
