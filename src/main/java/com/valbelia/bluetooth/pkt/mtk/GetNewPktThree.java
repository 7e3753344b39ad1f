/*
 * A packet type annotated with the key "GETNEW,3" that overrides getTimeout to return 0 on every
 * call, never null despite the nullable marking; constructors forward unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

@g0(key = "GETNEW,3")
public class GetNewPktThree extends MtkPkt {
    @Nullable
    @Override
    public Long getTimeout() {
        return 0L;
    }

    protected GetNewPktThree(byte[] data) {
        super(data);
    }

    protected GetNewPktThree(String payload) {
        super(payload);
    }

    protected GetNewPktThree(byte[] data, String key) {
        super(data, key);
    }

    protected GetNewPktThree(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
