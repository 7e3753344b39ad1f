/*
 * Built by the Factory for SEND,101; getTimeout returns 0 instead of the length-based value MtkPkt
 * computes, and it lists no classes, so matches is false.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class ZeroLengthPkt3 extends MtkPkt {

    protected ZeroLengthPkt3(byte[]rawBytes){ super(rawBytes); }

    @Nullable
    @Override
    public Long getTimeout() {
        return 0L;
    }

    protected ZeroLengthPkt3(String text) { super(text); }

    protected ZeroLengthPkt3(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected ZeroLengthPkt3(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
