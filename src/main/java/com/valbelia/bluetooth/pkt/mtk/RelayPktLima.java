/*
 * A packet type whose buildClasses hands classes() the BasicPktLima class rather than its own;
 * otherwise the four constructors forward their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RelayPktLima extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(BasicPktLima.class);
    }

    protected RelayPktLima(byte[] data) {
        super(data);
    }

    protected RelayPktLima(String payload) {
        super(payload);
    }

    protected RelayPktLima(byte[] data, String key) {
        super(data, key);
    }

    protected RelayPktLima(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
