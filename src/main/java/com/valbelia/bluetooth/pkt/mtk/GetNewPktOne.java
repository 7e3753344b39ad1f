/*
 * A packet type annotated with the key "GETNEW,1" whose only override makes buildClasses pass its
 * own class to classes(); the four constructors forward unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

@g0(key = "GETNEW,1")
public class GetNewPktOne extends MtkPkt {

    @Override
    protected Class<? extends MtkPkt>[] buildClasses() {
        return classes(GetNewPktOne.class);
    }

    protected GetNewPktOne(byte[] data) {
        super(data);
    }

    protected GetNewPktOne(String payload) {
        super(payload);
    }

    protected GetNewPktOne(byte[] data, String key) {
        super(data, key);
    }

    protected GetNewPktOne(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
