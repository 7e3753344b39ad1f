/*
 * Immutable record of one watch face, holding its id, name, file path, pixel size, file size,
 * shape and background options, with toString for logging.
 */
package com.obvelio.fundo.WatchFace;

import androidx.annotation.NonNull;

public class WatchFaceItem {
    public final int faceId;
    public final String name;
    public final String path;
    public final int width;
    public final int height;
    public final long fileSize;
    public final boolean isCircle;
    public final boolean supportMultiBackground;
    public final boolean supportChangeBackground;

    /**
     * supportChangeBackground comes before supportMultiBackground here, the reverse of the field
     * order, so positional arguments must follow this parameter list.
     */
    public WatchFaceItem(int faceId, String name, String path, int width, int height, long fileSize, boolean isCircle, boolean supportChangeBackground, boolean supportMultiBackground) {
        this.faceId = faceId;
        this.name = name;
        this.path = path;
        this.width = width;
        this.height = height;
        this.fileSize = fileSize;
        this.isCircle = isCircle;
        this.supportChangeBackground = supportChangeBackground;
        this.supportMultiBackground = supportMultiBackground;
    }

    @NonNull
    @Override
    public String toString() {
        return "faceId=" + faceId + " name=" + name + " WxH=" + width + "x" + height + " fileSize=" + fileSize + " isCircle=" + isCircle + " supportChangeBackground=" + supportChangeBackground + " supportMultiBackground=" + supportMultiBackground + " " + path;
    }
}
