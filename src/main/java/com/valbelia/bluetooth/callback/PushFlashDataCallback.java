/*
 * Declares the events of one flash push; each event receives the push's PushFlashDataController.
 */
package com.valbelia.bluetooth.callback;

import com.valbelia.bluetooth.conn.PushFlashDataController;

/**
 * The course of a push into the watch's flash.
 */
public interface PushFlashDataCallback {
    void onPrePush(PushFlashDataController controller, long rawSize, long pushSize);

    /**
     * ClockDialPushWorker turns packIndex and packTotal into a percentage: pack 30 of 120 gives
     * 25.
     */
    void onProgress(PushFlashDataController controller, int packTotal, int packIndex, long total, long sent);

    void onCancelled(PushFlashDataController controller);

    void onError(PushFlashDataController controller, Throwable throwable);

    void onSuccess(PushFlashDataController controller);
}
