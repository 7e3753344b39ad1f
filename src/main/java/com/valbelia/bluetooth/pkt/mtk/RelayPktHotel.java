/*
 * A packet type whose buildClasses hands classes() the BasicPktHotel class rather than its own;
 * otherwise the four constructors forward their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class RelayPktHotel extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(BasicPktHotel.class);
    }

    protected RelayPktHotel(byte[] data) {
        super(data);
    }

    protected RelayPktHotel(String payload) {
        super(payload);
    }

    protected RelayPktHotel(byte[] data, String key) {
        super(data, key);
    }

    protected RelayPktHotel(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
