/*
 * A packet type whose only override makes getTimeout return 0 on every call, never null despite
 * the nullable marking; the four constructors forward unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class ZeroDelayPktEcho extends MtkPkt {

    @Nullable
    @Override
    public Long getTimeout() {
        return 0L;
    }

    protected ZeroDelayPktEcho(byte[] data) {
        super(data);
    }

    protected ZeroDelayPktEcho(String payload) {
        super(payload);
    }

    protected ZeroDelayPktEcho(byte[] data, String key) {
        super(data, key);
    }

    protected ZeroDelayPktEcho(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
