/*
 * Runs on a background executor. It passes the controller's temp file and a sibling output file
 * with a ".t" suffix to KCTBluetoothManager.cmprs1, along with the negotiated block size. It then
 * reports the output file, or the failure, back to FlashDataPusher on its worker looper through
 * OnCompressed or OnCompressError. Both of these end in onCompressDone, which compares the sizes.
 */
package com.valbelia.bluetooth.conn;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.bluetooth.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

class CompressTask implements Runnable{
    final FlashDataPusher pusher;
    final PushFlashDataController controller;
    final Integer blockSize;
    final Long offset;
    final Integer compressMode;

    CompressTask(FlashDataPusher pusher, PushFlashDataController controller, Integer blockSize, Long offset, Integer compressMode) {
        this.pusher = pusher;
        this.controller = controller;
        this.blockSize = blockSize;
        this.offset = offset;
        this.compressMode = compressMode;
    }

    @Override
    public void run() {
        Log.v("PushFlashData", "do compress data");

        File file = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            file = new File(controller.tempFile.getAbsolutePath() + ".t");
            fos = new FileOutputStream(file);

            fis = new FileInputStream(controller.tempFile);
            KCTBluetoothManager.getInstance().cmprs1(fis, fos, blockSize);
            // Closed before reporting, so the output length is final when onCompressDone reads it.
            // Setting fos to null keeps the finally block from closing it a second time.
            fos.close();
            fos = null;

            pusher.runOnWorker(new OnCompressed(this, file));
        } catch (Throwable e) {
            pusher.runOnWorker(new OnCompressError(this, file, e));
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }



}
