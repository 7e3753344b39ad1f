/*
 * A packet type annotated with the key "SETNEW,5" that overrides getTimeout to return 0 on every
 * call, never null despite the nullable marking; constructors forward unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

@g0(key = "SETNEW,5")
public class SetNewPktBravo extends MtkPkt {
    @Nullable
    @Override
    public Long getTimeout() {
        return 0L;
    }

    protected SetNewPktBravo(byte[] data) {
        super(data);
    }

    protected SetNewPktBravo(String payload) {
        super(payload);
    }

    protected SetNewPktBravo(byte[] data, String key) {
        super(data, key);
    }

    protected SetNewPktBravo(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
