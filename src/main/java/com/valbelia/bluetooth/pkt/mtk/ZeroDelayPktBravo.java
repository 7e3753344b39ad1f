/*
 * A packet type whose only override makes getTimeout return 0 on every call, never null despite
 * the nullable marking; the four constructors forward unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class ZeroDelayPktBravo extends MtkPkt {

    @Nullable
    @Override
    public Long getTimeout() {
        return 0L;
    }

    protected ZeroDelayPktBravo(byte[] data) {
        super(data);
    }

    protected ZeroDelayPktBravo(String payload) {
        super(payload);
    }

    protected ZeroDelayPktBravo(byte[] data, String key) {
        super(data, key);
    }

    protected ZeroDelayPktBravo(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
