/*
 * Built by the Factory for SEND,102; getTimeout returns 0 instead of the length-based MtkPkt
 * value, and without buildClasses its class list stays empty, so matches is false.
 */
package com.valbelia.bluetooth.pkt.mtk;

import androidx.annotation.Nullable;

public class ZeroLengthPkt7 extends MtkPkt {

    protected ZeroLengthPkt7(byte[]rawBytes){ super(rawBytes); }

    @Nullable
    @Override
    public Long getTimeout() {
        return 0L;
    }

    protected ZeroLengthPkt7(String text) { super(text); }

    protected ZeroLengthPkt7(byte[]rawBytes, String text) { super(rawBytes, text); }

    protected ZeroLengthPkt7(byte[] rawBytes, String text, String[]parts) { super(rawBytes, text, parts); }
}
