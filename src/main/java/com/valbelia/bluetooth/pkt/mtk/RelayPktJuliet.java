/*
 * A packet type whose buildClasses hands classes() the BasicPktJuliet class rather than its own;
 * otherwise the four constructors forward their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RelayPktJuliet extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(BasicPktJuliet.class);
    }

    protected RelayPktJuliet(byte[] data) {
        super(data);
    }

    protected RelayPktJuliet(String payload) {
        super(payload);
    }

    protected RelayPktJuliet(byte[] data, String key) {
        super(data, key);
    }

    protected RelayPktJuliet(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
