/*
 * Runs on the pusher's worker after FaceFilePreparer could not rewrite the face file's id. It logs
 * the error and ends the preparer's task with notifyError, wrapping the cause in an exception that
 * names the failed step.
 */
package com.valbelia.bluetooth.conn;

import com.obvelio.fundo.ParseUtils;

import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;

class FaceFileFailure implements Runnable {
    FaceFileFailure(FaceFilePreparer preparer, Throwable error) {
        this.preparer = preparer;
        this.error = error;
    }

    @Override
    public void run() {
        Log.w(
                "WatchFacePusher",
                "changeFaceIdBeforePush: preparing watch face file exception: "
                        + ParseUtils.describeThrowable(error),
                error
        );
        preparer.pusher.notifyError(
                preparer.task,
                new Exception(
                        "prepare watch face file fail",
                        error
                )
        );

    }

    final FaceFilePreparer preparer;
    final Throwable error;
}
