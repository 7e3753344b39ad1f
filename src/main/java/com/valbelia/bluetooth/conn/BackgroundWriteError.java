/*
 * Reports a failed background preparation to the worker, wrapping the cause as "prepare background
 * fail", but only while the worker is still active for the same controller.
 */
package com.valbelia.bluetooth.conn;

import com.obvelio.fundo.ParseUtils;

import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;

class BackgroundWriteError implements Runnable {
    final BackgroundFileWriter writer;
    final Throwable error;

    BackgroundWriteError(BackgroundFileWriter writer, Throwable error) {
        this.writer = writer;
        this.error = error;
    }

    @Override
    public void run() {
        // Stale results for a controller that is no longer active are dropped silently.
        if (!ClockDialPushWorker.isActive(writer.worker, writer.controller)) return;
        Log.w("ClockDialPush", "pushBackground: preparing background exception: " + ParseUtils.describeThrowable(error), error);
        ClockDialPushWorker.onError(writer.worker, writer.controller, new Exception("prepare background fail", error));
    }
}
