/*
 * Deprecated pair of a face id and whether that face allows changing its background; the
 * no-argument form gives id 0 and false.
 */
package com.obvelio.fundo.WatchFace;

import androidx.annotation.NonNull;

@Deprecated
public class WatchFaceStatus {
    public final int faceId;
    public final boolean supportChangeBackground;

    public WatchFaceStatus() {
        this(0, false);
    }

    public WatchFaceStatus(int faceId, boolean supportChangeBackground) {
        this.faceId = faceId;
        this.supportChangeBackground = supportChangeBackground;
    }

    @NonNull
    @Override
    public String toString() {
        return "faceId=" + faceId + " supportChangeBackground=" + supportChangeBackground;
    }
}
