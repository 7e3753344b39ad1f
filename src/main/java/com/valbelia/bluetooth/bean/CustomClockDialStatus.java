/*
 * Immutable pair of a dial id and a background-change flag. The no-argument constructor gives id 0
 * with the flag false, and toString prints both for logging.
 */
package com.valbelia.bluetooth.bean;

import androidx.annotation.NonNull;

@Deprecated
public class CustomClockDialStatus {
    public final int dialId;
    public final boolean supportChangeBackground;

    public CustomClockDialStatus() {
        this(0, false);
    }

    public CustomClockDialStatus(int dialId, boolean supportChangeBackground) {
        this.dialId = dialId;
        this.supportChangeBackground = supportChangeBackground;
    }

    @NonNull
    @Override
    public String toString() {
        return "dialId=" + dialId + " supportChangeBackground=" + supportChangeBackground;
    }
}
