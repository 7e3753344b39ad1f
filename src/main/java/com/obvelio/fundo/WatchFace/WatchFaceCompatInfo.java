/*
 * Immutable description of a watch's face compatibility: series number, screen size and shape,
 * custom-face support, how a reported space value is read, and the raw bytes it may come from. The
 * shorter constructors chain into the full one, filling series -1, no custom-face support, a 0 x 0
 * screen, null shape, null raw data and spaceRemainingNotTotal true. When no shape is given, the
 * full constructor derives it from the raw bytes.
 */
package com.obvelio.fundo.WatchFace;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class WatchFaceCompatInfo {
    public final int seriesNumber;
    /**
     * The reference is stored as passed; toBase64 and toString read it directly.
     */
    @Nullable public final byte[] rawData;
    public final int screenW;
    public final int screenH;
    /**
     * Null means the shape is unknown: none was given and rawData was null or shorter than 16
     * bytes.
     */
    @Nullable public final Boolean isCircleScreen;
    public final boolean supportCustomFace;
    public final boolean spaceRemainingNotTotal;

    public WatchFaceCompatInfo() {
        this(-1);
    }
    public WatchFaceCompatInfo(int seriesNumber) {
        this(seriesNumber, false);
    }
    public WatchFaceCompatInfo(int seriesNumber, boolean supportCustomFace) {
        this(seriesNumber, supportCustomFace, 0, 0);
    }
    public WatchFaceCompatInfo(int seriesNumber, boolean supportCustomFace, int screenW, int screenH) {
        this(seriesNumber, supportCustomFace, screenW, screenH, null);
    }
    public WatchFaceCompatInfo(int seriesNumber, boolean supportCustomFace, int screenW, int screenH, Boolean isCircleScreen) {
        this(seriesNumber, supportCustomFace, screenW, screenH, isCircleScreen, null, true);
    }
    public WatchFaceCompatInfo(int seriesNumber, boolean supportCustomFace, int screenW, int screenH, @Nullable Boolean isCircleScreen, @Nullable byte[] rawData, boolean theSpaceInFeatureIsRemainingNotTotal) {
        this.seriesNumber = seriesNumber;
        this.supportCustomFace = supportCustomFace;
        this.screenW = screenW;
        this.screenH = screenH;
        this.rawData = rawData;
        if (isCircleScreen == null) {
            // 未指定时由第16字节最低位推断：0 表示圆屏
            if (rawData != null && rawData.length > 15) {
                // Example: rawData[15] of 0x02 has bit 0 clear, so the screen counts as round;
                // 0x03 makes it not round.
                this.isCircleScreen = (rawData[15] & 1) == 0;
            } else {
                this.isCircleScreen = null;
            }
        } else {
            this.isCircleScreen = isCircleScreen;
        }
        this.spaceRemainingNotTotal = theSpaceInFeatureIsRemainingNotTotal;
    }

    @NonNull
    public String toBase64() {
        if (rawData == null || rawData.length == 0) {
            return "";
        }
        // URL_SAFE alone still wraps long output and ends with a newline, so trim drops the
        // trailing line break; padding is kept.
        return Base64.encodeToString(rawData, Base64.URL_SAFE).trim();
    }

    @NonNull
    @Override
    public String toString() {
        return ""
                + "seriesNumber=" + seriesNumber
                + " screen=" + screenW + "x" + screenH
                + " isCircleScreen=" + isCircleScreen
                + " supportCustomFace=" + supportCustomFace
                + " theSpaceInFeatureIsRemainingNotTotal=" + spaceRemainingNotTotal
                + " " + toBase64();
    }
}
