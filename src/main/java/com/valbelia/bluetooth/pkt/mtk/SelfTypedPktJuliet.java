/*
 * A packet type whose only override makes buildClasses pass its own class to classes(); each of
 * the four constructors forwards its arguments unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfTypedPktJuliet extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(SelfTypedPktJuliet.class);
    }

    protected SelfTypedPktJuliet(byte[] data) {
        super(data);
    }

    protected SelfTypedPktJuliet(String payload) {
        super(payload);
    }

    protected SelfTypedPktJuliet(byte[] data, String key) {
        super(data, key);
    }

    protected SelfTypedPktJuliet(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
