/*
 * Immutable snapshot of a watch's custom dial abilities: dial id, screen size, two support flags
 * and optional raw preview bytes, from which a screen-shape flag is derived once at construction.
 * The shorter constructors chain down to the full one. The no-argument one gives id -1, and the
 * shorter ones fill false flags, a 0x0 screen and no preview.
 */
package com.valbelia.bluetooth.bean;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Deprecated
public class CustomClockDialCompatInfo {
    public final boolean supportCustomDial;
    @Deprecated
    public final boolean supportChangeBackground;
    public final int dialId;
    public final int screenW;
    public final int screenH;
    public final @Nullable byte[] previewData;

    /**
     * Null when the preview has no byte at index 15; otherwise set from that byte's lowest bit.
     */
    public final @Nullable Boolean isCircleScreen;

    public CustomClockDialCompatInfo() {
        this(-1);
    }

    public CustomClockDialCompatInfo(int dialId) {
        this(dialId, false, false, 0, 0);
    }

    public CustomClockDialCompatInfo(int dialId, boolean supportCustomDial, boolean supportChangeBackground, int screenW, int screenH) {
        this(dialId, supportCustomDial, supportChangeBackground, screenW, screenH, null);
    }

    public CustomClockDialCompatInfo(int dialId, boolean supportCustomDial, boolean supportChangeBackground, int screenW, int screenH, @Nullable byte[] previewData) {
        this.dialId = dialId;
        this.supportCustomDial = supportCustomDial;
        this.supportChangeBackground = supportChangeBackground;
        this.screenW = screenW;
        this.screenH = screenH;
        this.previewData = previewData;
        if (previewData!=null && previewData.length>15) {
            // A clear lowest bit gives true: byte 15 = 0x06 gives true, 0x07 gives false. Previews
            // of 15 bytes or fewer leave the flag null.
            this.isCircleScreen = (previewData[15]&0x01)==0;
        } else {
            this.isCircleScreen = null;
        }
    }

    public @NonNull String getPreviewBase64() {
        // Returns an empty string for a missing or empty preview. The trim drops the trailing
        // newline that Android's Base64 adds when NO_WRAP is not set.
        if (previewData==null || previewData.length==0) return "";
        return Base64.encodeToString(previewData, Base64.URL_SAFE).trim();
    }

    @NonNull
    @Override
    public String toString() {
        return "supportCustomDial=" + supportCustomDial +
                " supportChangeBackground=" + supportChangeBackground +
                " screen=" + screenW + "x" + screenH + " " + getPreviewBase64();
    }
}
