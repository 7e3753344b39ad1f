/*
 * A packet type whose buildClasses hands classes() the BasicPktFoxtrot class rather than its own;
 * otherwise the four constructors forward their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RelayPktFoxtrot extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(BasicPktFoxtrot.class);
    }

    protected RelayPktFoxtrot(byte[] data) {
        super(data);
    }

    protected RelayPktFoxtrot(String payload) {
        super(payload);
    }

    protected RelayPktFoxtrot(byte[] data, String key) {
        super(data, key);
    }

    protected RelayPktFoxtrot(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
