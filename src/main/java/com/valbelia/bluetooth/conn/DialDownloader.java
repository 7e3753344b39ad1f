/*
 * Downloads a dial resource over HTTP and posts the result back through the worker. The
 * previewStream field selects the mode: null requests the "dial" resource, otherwise
 * "transPreview", whose bytes are decoded into a Bitmap. All other fields are carried unchanged
 * for DialDownloadSuccess, which uses them to resume the push. Any Throwable, including a null
 * dialId failing to unbox, is posted as a DialDownloadError.
 */
package com.valbelia.bluetooth.conn;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvelio.fundo.RequestBuilder2;
import com.valbelia.bluetooth.utils.HttpDownloader;
import com.valbelia.bluetooth.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

class DialDownloader implements Runnable {
    final ClockDialPushWorker worker;
    /**
     * Unboxed in run; a null value throws there and is reported through DialDownloadError.
     */
    final Integer dialId;
    final InputStream previewStream;
    final String dialKey;
    final String dialToken;
    final ClockDialPushController controller;
    final boolean firstFlag;
    final boolean secondFlag;
    final Bitmap firstBitmap;
    final Bitmap secondBitmap;
    final boolean previewFlag;

    DialDownloader(ClockDialPushWorker worker, Integer dialId, InputStream previewStream, String dialKey, String dialToken, ClockDialPushController controller, boolean firstFlag, boolean secondFlag, Bitmap firstBitmap, Bitmap secondBitmap, boolean previewFlag) {
        this.worker = worker;
        this.dialId = dialId;
        this.previewStream = previewStream;
        this.dialKey = dialKey;
        this.dialToken = dialToken;
        this.controller = controller;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.firstBitmap = firstBitmap;
        this.secondBitmap = secondBitmap;
        this.previewFlag = previewFlag;
    }

    @Override
    public void run() {
        try {
            Log.i("ClockDialPush", "pushDialDownload: download dial " + dialId);
            // The resource type passed in is "dial" when there is no preview stream and
            // "transPreview" otherwise.
            String url = RequestBuilder2.getInstance(worker.appContext.getContext())
                    .buildUrlWithData(dialKey, dialToken, dialId.intValue(), previewStream == null ? "dial" : "transPreview");

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole response is buffered in memory before any result is posted.
            HttpDownloader.download(url, baos, true);

            Bitmap bmp = null;
            if (previewStream != null) {
                byte[] bytes = baos.toByteArray();
                // BitmapFactory returns null for bytes that cannot be decoded, and that null is
                // passed on unchanged as the preview bitmap.
                bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }

            ClockDialPushWorker.post(worker, new DialDownloadSuccess(this, baos, bmp));
        } catch (Throwable e) {
            ClockDialPushWorker.post(worker, new DialDownloadError(this, e));
        }
    }
}
