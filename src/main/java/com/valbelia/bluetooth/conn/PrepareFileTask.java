/*
 * Copies the caller's stream on a background thread into a new file in the cache directory and
 * stores it as the controller's tempFile. The outcome is posted to the pusher's worker looper.
 * OnFileReady follows success, OnInvalidOffset follows when fewer bytes arrive than totalSize, and
 * OnPrepareError follows any other failure.
 */
package com.valbelia.bluetooth.conn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

class PrepareFileTask implements Runnable{
    final FlashDataPusher pusher;
    final PushFlashDataController controller;
    final File cacheDir;
    final InputStream stream;
    final boolean closeStream;

    PrepareFileTask(FlashDataPusher pusher, PushFlashDataController controller, File cacheDir, InputStream stream, boolean closeStream) {
        this.pusher = pusher;
        this.controller = controller;
        this.cacheDir = cacheDir;
        this.stream = stream;
        this.closeStream = closeStream;
    }

    @Override
    public void run() {
        FileOutputStream fos = null;
        try {
            controller.tempFile = new File(cacheDir, ("flashData" + controller + System.currentTimeMillis()));

            fos = new FileOutputStream(controller.tempFile);
            byte[] buffer = new byte[8192];
            long inputSize = 0;

            // Stops at the first read that returns 0 or less; -1 marks the end of the stream.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                fos.write(buffer, 0, n);

                inputSize += n;
            }

            // With totalSize 4000, copying only 3000 bytes fails the task, while 4000 or more
            // proceeds.
            if (controller.totalSize > inputSize) {
                throw new IllegalArgumentException("invalid offset");
            }

            pusher.runOnWorker(new OnFileReady(this));
        } catch (IllegalArgumentException e) {
            pusher.runOnWorker(new OnInvalidOffset(this, e));
        } catch (Throwable e) {
            pusher.runOnWorker( new OnPrepareError(this, e));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
            // The stream is closed only when autoCloseStream was passed, on success or failure
            // alike.
            if (closeStream) {
                try {
                    stream.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }


}
