/*
 * Reports a failed dial download to the worker when it is still active for the same controller,
 * passing the original Throwable through unwrapped and logging it at verbose level.
 */
package com.valbelia.bluetooth.conn;

import com.obvelio.fundo.ParseUtils;

import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;

class DialDownloadError implements Runnable {
    final DialDownloader downloader;
    final Throwable error;

    DialDownloadError(DialDownloader downloader, Throwable error) {
        this.downloader = downloader;
        this.error = error;
    }

    @Override
    public void run() {
        if (!ClockDialPushWorker.isActive(downloader.worker, downloader.controller)) return;
        // Unlike the preparation stages, the cause is not wrapped in a new Exception.
        Log.v("ClockDialPush", "pushDialDownload: exception: " + ParseUtils.describeThrowable(error), error);
        ClockDialPushWorker.onError(downloader.worker, downloader.controller, error);
    }
}
