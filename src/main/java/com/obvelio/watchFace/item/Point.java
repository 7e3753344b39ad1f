/*
 * Immutable integer x/y pair whose final fields are set once by the constructor.
 */
package com.obvelio.watchFace.item;

public class Point {

    public final int x;
    public final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
