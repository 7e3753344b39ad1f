/*
 * Reports a failed dial-file preparation to the worker when it is still active for the same
 * controller, wrapping the cause as "prepare dial file fail".
 */
package com.valbelia.bluetooth.conn;

import com.obvelio.fundo.ParseUtils;

import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;

class DialReadyErrorNotifier implements Runnable {
    final DialChecksumWriter writer;
    final Throwable error;

    DialReadyErrorNotifier(DialChecksumWriter writer, Throwable error) {
        this.writer = writer;
        this.error = error;
    }

    @Override
    public void run() {
        // Results for a controller that is no longer active are dropped without logging.
        if (!ClockDialPushWorker.isActive(writer.worker, writer.controller)) return;
        Log.w("ClockDialPush", "pushDial: preparing dial file exception: " + ParseUtils.describeThrowable(error), error);
        ClockDialPushWorker.onError(writer.worker, writer.controller, new Exception("prepare dial file fail", error));
    }
}
