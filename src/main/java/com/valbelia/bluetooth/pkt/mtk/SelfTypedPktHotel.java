/*
 * A packet type whose only override makes buildClasses pass its own class to classes(); each of
 * the four constructors forwards its arguments unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfTypedPktHotel extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(SelfTypedPktHotel.class);
    }

    protected SelfTypedPktHotel(byte[] data) {
        super(data);
    }

    protected SelfTypedPktHotel(String payload) {
        super(payload);
    }

    protected SelfTypedPktHotel(byte[] data, String key) {
        super(data, key);
    }

    protected SelfTypedPktHotel(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
