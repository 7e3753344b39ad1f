/*
 * Reports each stage of a watch face push; every call carries its controller, so a listener can
 * cancel the push it is told about.
 */
package com.obvelio.fundo.WatchFace;

/**
 * The course of a watch face push.
 */
public interface WatchFacePushCallback {
    void onValidating(WatchFacePushController controller);

    void onPreparing(WatchFacePushController controller);

    void onProgress(WatchFacePushController controller, int percent);

    void onSuccess(WatchFacePushController controller);

    void onCancelled(WatchFacePushController controller);

    void onError(WatchFacePushController controller, Throwable throwable);
}
