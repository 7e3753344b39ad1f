package com.obvelio.android.ble.data;

/** Bytes written to or received from the device. */
public class a {
    private final byte[] value;

    public a(byte[] value) {
        this.value = value;
    }

    public byte[] a() {
        return value;
    }
}
