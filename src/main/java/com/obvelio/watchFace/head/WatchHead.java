/*
 * Abstract head with public width, height and HeadMagic fields and a constant HEAD_LENGTH of 14;
 * subclasses define getWidth and getHeight.
 */
package com.obvelio.watchFace.head;

import com.obvelio.watchFace.HeadMagic;

public abstract class WatchHead {
    public static final int HEAD_LENGTH = 14;

    public int r;
    public HeadMagic dr;

    public int width;
    public int height;

    public abstract int getWidth();

    public abstract int getHeight();
}
