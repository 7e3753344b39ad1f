/*
 * Continues a push after a successful download, provided the worker is still active for the same
 * controller. With no preview stream, the downloaded bytes are the dial itself and are pushed as a
 * stream. With a preview stream, the bytes were decoded into bitmap, which replaces secondBitmap
 * in the call to pushDialWithPreview.
 */
package com.valbelia.bluetooth.conn;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

class DialDownloadSuccess implements Runnable {
    final DialDownloader downloader;
    final ByteArrayOutputStream stream;
    final Bitmap bitmap;

    DialDownloadSuccess(DialDownloader downloader, ByteArrayOutputStream stream, Bitmap bitmap) {
        this.downloader = downloader;
        this.stream = stream;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (!ClockDialPushWorker.isActive(downloader.worker, downloader.controller)) return;
        if (downloader.previewStream == null) {
            // The downloaded bytes are copied into a fresh input stream, and the true argument
            // marks this push as coming from the download path.
            downloader.worker.pushDialStream(downloader.controller, downloader.dialId,
                    new ByteArrayInputStream(stream.toByteArray()), true,
                    downloader.firstFlag, downloader.secondFlag, downloader.firstBitmap,
                    downloader.secondBitmap, downloader.dialKey, downloader.dialToken);
        } else {
            downloader.worker.pushDialWithPreview(downloader.controller, downloader.dialId,
                    downloader.previewStream, downloader.previewFlag,
                    downloader.firstFlag, downloader.secondFlag, downloader.firstBitmap, bitmap,
                    downloader.dialKey, downloader.dialToken);
        }
    }
}
