/*
 * Worker-side callback for a failed CompressTask. It hands the task's parameters, output file and
 * error to onCompressDone, which deletes the file and requests mode 0.
 */
package com.valbelia.bluetooth.conn;

import java.io.File;

class OnCompressError implements Runnable{
    final CompressTask task;
    final File file;
    final Throwable e;

    OnCompressError(CompressTask task, File file, Throwable e) {
        this.task = task;
        this.file = file;
        this.e = e;
    }

    @Override
    public void run() {
        task.pusher.onCompressDone(task.controller, task.offset, task.compressMode, task.blockSize, file, e);
    }
}
