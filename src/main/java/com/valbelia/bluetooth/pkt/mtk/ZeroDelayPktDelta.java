/*
 * A packet type whose only override makes getTimeout return 0 on every call, never null despite
 * the nullable marking; the four constructors forward unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class ZeroDelayPktDelta extends MtkPkt {

    @Nullable
    @Override
    public Long getTimeout() {
        return 0L;
    }

    protected ZeroDelayPktDelta(byte[] data) {
        super(data);
    }

    protected ZeroDelayPktDelta(String payload) {
        super(payload);
    }

    protected ZeroDelayPktDelta(byte[] data, String key) {
        super(data, key);
    }

    protected ZeroDelayPktDelta(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
