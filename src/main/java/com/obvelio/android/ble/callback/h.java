package com.obvelio.android.ble.callback;

/** A request could not be made (no link, no such characteristic). */
public interface h {
    void a();
}
