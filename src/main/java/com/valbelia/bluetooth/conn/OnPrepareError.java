/*
 * Worker-side report of a failed data copy: if the controller is still current, the error is
 * wrapped and passed to notifyError.
 */
package com.valbelia.bluetooth.conn;

import com.valbelia.bluetooth.utils.Log;

import java.io.IOException;

class OnPrepareError implements Runnable{
    final PrepareFileTask task;
    final Throwable e;

    OnPrepareError(PrepareFileTask task, Throwable e) {
        this.task = task;
        this.e = e;
    }

    @Override
    public void run() {
        if (!task.pusher.checkCurrentOf(task.controller)) return;

        Log.w("PushFlashData", "preparing data exception: " + String.valueOf(e), e);
        // IOException causes stay IOExceptions, so callbacks can still tell I/O failures apart by
        // type.
        if (e instanceof IOException) {
            task.pusher.notifyError(task.controller, new IOException("prepare data fail", e));
        } else {
            task.pusher.notifyError(task.controller, new Exception("prepare data fail", e));
        }
    }
}
