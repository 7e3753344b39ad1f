package com.valbelia.bluetooth.callback;

import com.obvelio.fundo.WatchFace.WatchFacePushCallback;

/**
 * The course of a custom clock dial push: the steps of a watch face push, told with the dial
 * push's controller.
 */
public interface ClockDialPushCallback extends WatchFacePushCallback {
}
