/*
 * Fits a bitmap to the watch LCD size, encodes it for the device's colour mode, stamps a 20-byte
 * header and writes the bytes to a new temp file. The file's path is stored in controller.tempFile
 * so later stages can reopen it. The outcome is handed back through ClockDialPushWorker.post: a
 * BackgroundWriteSuccess once the bytes are written, or a BackgroundWriteError carrying any
 * Throwable raised on the way.
 */
package com.valbelia.bluetooth.conn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.obvelio.fundo.bean.CustomClockDial;
import com.obvelio.watchFace.ColorMode;
import com.valbelia.bluetooth.utils.ByteOps;
import com.valbelia.bluetooth.utils.Checksum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

class BackgroundFileWriter implements Runnable {
    final ClockDialPushWorker worker;
    final Bitmap bitmap;
    final CustomClockDial.BackgroundCompatInfo info;
    final CustomClockDial.Status status;
    final ClockDialPushController controller;
    final File dir;

    BackgroundFileWriter(ClockDialPushWorker worker, Bitmap bitmap, CustomClockDial.BackgroundCompatInfo info, CustomClockDial.Status status, ClockDialPushController controller, File dir) {
        this.worker = worker;
        this.bitmap = bitmap;
        this.info = info;
        this.status = status;
        this.controller = controller;
        this.dir = dir;
    }

    /**
     * Header layout: offset 0 checksum, 4 total length, 8 the constant 20, 10 the constant 1, 12
     * the dial id, 16 and 18 zero; dat must therefore hold at least 20 bytes.
     */
    private void writeHeader(byte[] dat, int id) {
        ByteOps.ByteWriter.writeInt(dat, 4, dat.length);
        ByteOps.ByteWriter.writeShort(dat, 8, 20);
        ByteOps.ByteWriter.writeShort(dat, 10, 1);
        ByteOps.ByteWriter.writeInt(dat, 12, id);
        ByteOps.ByteWriter.writeShort(dat, 16, 0);
        ByteOps.ByteWriter.writeShort(dat, 18, 0);
        // The checksum spans from offset 4 to the end, including the header fields just written,
        // so it has to come last.
        int cks = new Checksum(dat, 4, dat.length - 4).getValue();
        ByteOps.ByteWriter.writeInt(dat, 0, cks);
    }

    @Override
    public void run() {
        OutputStream os = null;
        try {
            Bitmap bmp;
            // Reused as is when the size already matches; otherwise the whole bitmap is stretched
            // into an lcdW x lcdH copy, so a 480x480 image on a 240x240 LCD is drawn at half scale
            // and aspect ratio is not kept.
            if (bitmap.getWidth() == info.lcdW && bitmap.getHeight() == info.lcdH) {
                bmp = bitmap;
            } else {
                bmp = Bitmap.createBitmap(info.lcdW, info.lcdH, bitmap.getConfig());
                new Canvas(bmp).drawBitmap(bitmap, null, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), null);
            }
            ColorMode cm = ColorMode.of(info.colorMode);
            byte[] dat = new DialBitmapEncoder(bmp, true, 20).encode(cm);
            // Ids below 0x10000 are stored as -1: 0x1234 becomes -1, while 0x10000 is kept.
            writeHeader(dat, status.currentDialId < 0x10000 ? -1 : status.currentDialId);
            // The name combines the controller's string form with the current time in
            // milliseconds.
            controller.tempFile = new File(dir, "flashData" + controller + System.currentTimeMillis());
            os = new FileOutputStream(controller.tempFile);
            os.write(dat);
            ClockDialPushWorker.post(worker, new BackgroundWriteSuccess(this));
        } catch (Throwable e) {
            ClockDialPushWorker.post(worker, new BackgroundWriteError(this, e));
        } finally {
            try {
                if (os != null) os.close();
            } catch (Throwable e) {
                // ignore close failure
            }
        }
    }
}
