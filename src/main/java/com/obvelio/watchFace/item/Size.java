/*
 * Immutable integer width/height pair whose final fields are fixed at construction.
 */
package com.obvelio.watchFace.item;

public class Size {

    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
