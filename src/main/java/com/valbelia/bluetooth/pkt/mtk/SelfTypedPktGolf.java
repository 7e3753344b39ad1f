/*
 * A packet type whose only override makes buildClasses pass its own class to classes(); each of
 * the four constructors forwards its arguments unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfTypedPktGolf extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(SelfTypedPktGolf.class);
    }

    protected SelfTypedPktGolf(byte[] data) {
        super(data);
    }

    protected SelfTypedPktGolf(String payload) {
        super(payload);
    }

    protected SelfTypedPktGolf(byte[] data, String key) {
        super(data, key);
    }

    protected SelfTypedPktGolf(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
