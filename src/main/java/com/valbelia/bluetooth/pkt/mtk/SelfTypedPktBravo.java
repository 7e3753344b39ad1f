/*
 * A packet type whose only override makes buildClasses pass its own class to classes(); each of
 * the four constructors forwards its arguments unchanged to the matching MtkPkt constructor.
 */
package com.valbelia.bluetooth.pkt.mtk;

public class SelfTypedPktBravo extends MtkPkt {
    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(SelfTypedPktBravo.class);
    }

    protected SelfTypedPktBravo(byte[] data) {
        super(data);
    }

    protected SelfTypedPktBravo(String payload) {
        super(payload);
    }

    protected SelfTypedPktBravo(byte[] data, String key) {
        super(data, key);
    }

    protected SelfTypedPktBravo(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
