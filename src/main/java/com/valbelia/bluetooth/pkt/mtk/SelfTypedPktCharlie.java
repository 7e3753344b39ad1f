/*
 * A packet type whose only override makes buildClasses pass its own class to classes(); each of
 * the four constructors forwards its arguments unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfTypedPktCharlie extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(SelfTypedPktCharlie.class);
    }

    protected SelfTypedPktCharlie(byte[] data) {
        super(data);
    }

    protected SelfTypedPktCharlie(String payload) {
        super(payload);
    }

    protected SelfTypedPktCharlie(byte[] data, String key) {
        super(data, key);
    }

    protected SelfTypedPktCharlie(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
