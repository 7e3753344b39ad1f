/*
 * A packet type whose buildClasses hands classes() the BasicPktDelta class rather than its own;
 * otherwise the four constructors forward their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RelayPktDelta extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(BasicPktDelta.class);
    }

    protected RelayPktDelta(byte[] data) {
        super(data);
    }

    protected RelayPktDelta(String payload) {
        super(payload);
    }

    protected RelayPktDelta(byte[] data, String key) {
        super(data, key);
    }

    protected RelayPktDelta(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
