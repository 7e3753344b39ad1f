/*
 * A packet type whose only override makes buildClasses pass its own class to classes(); each of
 * the four constructors forwards its arguments unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfTypedPktIndia extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(SelfTypedPktIndia.class);
    }

    protected SelfTypedPktIndia(byte[] data) {
        super(data);
    }

    protected SelfTypedPktIndia(String payload) {
        super(payload);
    }

    protected SelfTypedPktIndia(byte[] data, String key) {
        super(data, key);
    }

    protected SelfTypedPktIndia(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
