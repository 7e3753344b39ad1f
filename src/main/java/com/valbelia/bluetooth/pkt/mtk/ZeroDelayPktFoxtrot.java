/*
 * A packet type whose only override makes getTimeout return 0 on every call, never null despite
 * the nullable marking; the four constructors forward their arguments unchanged to MtkPkt.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class ZeroDelayPktFoxtrot extends MtkPkt {

    @Nullable
    @Override
    public Long getTimeout() {
        return 0L;
    }

    protected ZeroDelayPktFoxtrot(byte[] data) {
        super(data);
    }

    protected ZeroDelayPktFoxtrot(String payload) {
        super(payload);
    }

    protected ZeroDelayPktFoxtrot(byte[] data, String key) {
        super(data, key);
    }

    protected ZeroDelayPktFoxtrot(byte[] data, String prefix, String[] fields) {
        super(data, prefix, fields);
    }
}
