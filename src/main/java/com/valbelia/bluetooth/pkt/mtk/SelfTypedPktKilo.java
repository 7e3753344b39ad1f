/*
 * A packet type whose only override makes buildClasses pass its own class to classes(); each of
 * the four constructors forwards its arguments unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfTypedPktKilo extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(SelfTypedPktKilo.class);
    }

    protected SelfTypedPktKilo(byte[] data) {
        super(data);
    }

    protected SelfTypedPktKilo(String payload) {
        super(payload);
    }

    protected SelfTypedPktKilo(byte[] data, String key) {
        super(data, key);
    }

    protected SelfTypedPktKilo(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
