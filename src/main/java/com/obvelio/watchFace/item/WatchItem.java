/*
 * Mutable record for one watch-face item: type, style, placement kept both as Point/Size objects
 * and as plain ints, optional color, a fixed eight-byte extra array, a Param and ItemResource
 * layers.
 */
package com.obvelio.watchFace.item;

import com.obvelio.watchFace.item.param.Param;

public class WatchItem {
    /**
     * Each flag is one bit, so flags combine with OR: VISIBLE|ENABLED is 3.
     */
    public static final int FLAG_VISIBLE = (1 << 0);
    public static final int FLAG_ENABLED = (1 << 1);
    public static final int FLAG_LOCKED = (1 << 2);
    public static final int FLAG_HIDDEN = (1 << 3);
    /* Watch's Item Type */
    public ItemType type;

    public ItemStyle style;

    public Point position;

    public Size size;
    public int x;
    public int y;
    public int width;
    public int height;

    public Integer color;

    public final byte[] extra = new byte[8];

    /* Watch's Item param */
    public Param param;
    /**
     * Resources for the Item
     */
    public ItemResource[] layers;

    public int top;
    public int bottom;
    public int left;
    public int right;
}
