/*
 * Plain mutable holder for one item layer's size, colors array, raw bytes and Bitmap.
 */
package com.obvelio.watchFace.item;

import android.graphics.Bitmap;

public class ItemResource {
    public int dataLength;
    public int width;
    public int height;
    public int[] colors;
    public byte[] data;
    public Bitmap bitmap;
}
