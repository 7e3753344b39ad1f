/*
 * Root of the parameter types; it only keeps the byte array it is given.
 */
package com.obvelio.watchFace.item.param;

public class Param {
    private final byte[] raw;

    public Param(byte[] raw) {
        this.raw = raw;
    }
}
