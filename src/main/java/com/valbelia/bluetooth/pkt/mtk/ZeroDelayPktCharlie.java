/*
 * A packet type whose only override makes getTimeout return 0 on every call, never null despite
 * the nullable marking; the four constructors forward their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class ZeroDelayPktCharlie extends MtkPkt {

    @Nullable
    @Override
    public Long getTimeout() {
        return 0L;
    }

    protected ZeroDelayPktCharlie(byte[] data) {
        super(data);
    }

    protected ZeroDelayPktCharlie(String payload) {
        super(payload);
    }

    protected ZeroDelayPktCharlie(byte[] data, String key) {
        super(data, key);
    }

    protected ZeroDelayPktCharlie(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
