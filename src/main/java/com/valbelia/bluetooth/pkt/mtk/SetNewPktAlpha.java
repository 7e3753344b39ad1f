/*
 * A packet type annotated with the key "SETNEW,4" whose only override makes buildClasses pass its
 * own class to classes(); the four constructors forward their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key = "SETNEW,4")
public class SetNewPktAlpha extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(SetNewPktAlpha.class);
    }

    protected SetNewPktAlpha(byte[] data) {
        super(data);
    }

    protected SetNewPktAlpha(String payload) {
        super(payload);
    }

    protected SetNewPktAlpha(byte[] data, String key) {
        super(data, key);
    }

    protected SetNewPktAlpha(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
