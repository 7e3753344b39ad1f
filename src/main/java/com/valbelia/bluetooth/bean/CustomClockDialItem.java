package com.valbelia.bluetooth.bean;

/**
 * A custom clock dial the server offers: id, name, description, size in pixels, file size, round
 * screen, and whether its background can be changed (properties) and be several (metadata).
 */
public class CustomClockDialItem {
    public final int dialId;
    public final String name;
    public final String description;
    public final int width;
    public final int height;
    public final long dialFileSize;
    public final boolean isCircle;
    public final boolean properties;
    public final boolean metadata;

    public CustomClockDialItem(int dialId, String name, String description, int width, int height, long dialFileSize,
                               boolean isCircle, boolean properties, boolean metadata) {
        this.dialId = dialId;
        this.name = name;
        this.description = description;
        this.width = width;
        this.height = height;
        this.dialFileSize = dialFileSize;
        this.isCircle = isCircle;
        this.properties = properties;
        this.metadata = metadata;
    }
}
