/*
 * Turns a bitmap into the background file the watch expects and writes it to a cache file, away
 * from the caller's thread. The pusher runs it on its background executor. run scales the bitmap
 * to the device's screen size if needed, encodes it in the device's colour mode, fills the header
 * and writes the bytes to a new file whose path goes into task.tempFile. It then posts
 * PrepareBackgroundSuccess or PrepareBackgroundFailure through pusher.runOnWorker, so every later
 * step runs on the pusher's worker.
 */
package com.valbelia.bluetooth.conn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.obvelio.fundo.bean.CustomClockDial;
import com.obvelio.watchFace.ColorMode;
import com.valbelia.bluetooth.utils.Checksum;
import com.valbelia.bluetooth.utils.IoUtils;
import com.valbelia.bluetooth.utils.ByteOps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

class BackgroundPreparer implements Runnable {
    final Bitmap source;
    final CustomClockDial.BackgroundCompatInfo info;
    final CustomClockDial.Status status;
    final WatchFacePusher.PushTask task;
    final File cacheDir;

    BackgroundPreparer(WatchFacePusher pusher, Bitmap source, CustomClockDial.BackgroundCompatInfo info, CustomClockDial.Status status, WatchFacePusher.PushTask task, File cacheDir) {
        this.pusher = pusher;
        this.source = source;
        this.info = info;
        this.status = status;
        this.task = task;
        this.cacheDir = cacheDir;
    }

    /**
     * Writes the header into bytes 0 to 19 of the encoded array, so the encoder output must leave
     * that space at its start. The size at offset 4 is the whole array length, header included.
     * The checksum is written last because it covers the size and id fields written just before
     * it.
     */
    private void writeHeader(byte[] file, int faceId) {
        int size = file.length;
        ByteOps.ByteWriter.writeInt(file, 4, size);
        ByteOps.ByteWriter.writeShort(file, 8, 20);
        ByteOps.ByteWriter.writeShort(file, 10, 1);
        ByteOps.ByteWriter.writeInt(file, 12, faceId);
        ByteOps.ByteWriter.writeShort(file, 16, 0);
        ByteOps.ByteWriter.writeShort(file, 18, 0);
        // checksum over everything after the checksum field
        ByteOps.ByteWriter.writeInt(file, 0, new Checksum(file, 4, size - 4).getValue());
    }

    @Override
    public void run() {
        OutputStream out = null;
        try {
            Bitmap bitmap;
            // A source already at lcdW by lcdH is used as it is. Otherwise it is stretched to fill
            // the whole screen without keeping its aspect ratio; for example, a 480x480 source is
            // drawn into 240x280.
            if (source.getWidth() == info.lcdW && source.getHeight() == info.lcdH) {
                bitmap = source;
            } else {
                bitmap = Bitmap.createBitmap(info.lcdW, info.lcdH, source.getConfig());
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(source, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
            }
            ColorMode colorMode = ColorMode.of(info.colorMode);
            byte[] file = new DialBitmapEncoder(bitmap, true, 20).encode(colorMode);

            int faceId = status.currentDialId;
            // Dial ids below 65536 are replaced by -1 in the header: a current dial id of 300 is
            // written as -1, while 70000 is kept.
            if (faceId < 65536) faceId = -1;
            writeHeader(file, faceId);

            // The name joins the task's string form with the current time, so repeated runs for
            // the same task get different files unless they fall in the same millisecond. The
            // stream is closed in finally whether or not the write succeeds.
            task.tempFile = new File(cacheDir, "flashData" + task + System.currentTimeMillis());
            out = new FileOutputStream(task.tempFile);
            out.write(file);
            pusher.runOnWorker(new PrepareBackgroundSuccess(this));
        } catch (Throwable ex) {
            // Any Throwable, including errors from bitmap allocation or encoding, is reported as a
            // failure on the worker rather than escaping the executor thread.
            pusher.runOnWorker(new PrepareBackgroundFailure(this, ex));
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    final WatchFacePusher pusher;
}
