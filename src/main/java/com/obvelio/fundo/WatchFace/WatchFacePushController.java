package com.obvelio.fundo.WatchFace;

/**
 * A running watch face or dial push.
 */
public interface WatchFacePushController {
    void cancel();
}
