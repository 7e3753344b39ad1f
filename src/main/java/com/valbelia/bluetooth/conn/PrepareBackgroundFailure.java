/*
 * Runs on the pusher's worker after BackgroundPreparer failed. If the task is still current, it
 * logs the cause and ends the task with notifyError; otherwise the failure is dropped without any
 * report.
 */
package com.valbelia.bluetooth.conn;

import com.obvelio.fundo.ParseUtils;

import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;

class PrepareBackgroundFailure implements Runnable {
    PrepareBackgroundFailure(BackgroundPreparer preparer, Throwable error) {
        this.preparer = preparer;
        this.error = error;
    }

    @Override
    public void run() {
        if (!preparer.pusher.isCurrent(preparer.task)) return;
        Log.w("WatchFacePusher", "pushBackground: preparing background exception: " + ParseUtils.describeThrowable(error), error);
        preparer.pusher.notifyError(preparer.task, new Exception("prepare background fail", error));
    }

    final BackgroundPreparer preparer;
    final Throwable error;
}
