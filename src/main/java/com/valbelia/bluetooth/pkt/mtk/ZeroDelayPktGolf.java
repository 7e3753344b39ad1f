/*
 * A packet type whose only override makes getTimeout return 0 on every call, never null despite
 * the nullable marking; the four constructors forward unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class ZeroDelayPktGolf extends MtkPkt {

    @Nullable
    @Override
    public Long getTimeout() {
        return 0L;
    }

    protected ZeroDelayPktGolf(byte[] data) {
        super(data);
    }

    protected ZeroDelayPktGolf(String payload) {
        super(payload);
    }

    protected ZeroDelayPktGolf(byte[] data, String key) {
        super(data, key);
    }

    protected ZeroDelayPktGolf(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
