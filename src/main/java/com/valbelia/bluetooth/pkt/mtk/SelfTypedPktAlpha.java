/*
 * A packet type whose only override makes buildClasses pass its own class to classes(); each of
 * the four constructors forwards its arguments unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfTypedPktAlpha extends MtkPkt {
    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(SelfTypedPktAlpha.class);
    }

    protected SelfTypedPktAlpha(byte[] data) {
        super(data);
    }

    protected SelfTypedPktAlpha(String payload) {
        super(payload);
    }

    protected SelfTypedPktAlpha(byte[] data, String key) {
        super(data, key);
    }

    protected SelfTypedPktAlpha(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
