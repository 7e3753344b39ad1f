/*
 * Worker-side callback for a finished CompressTask. It hands the task's parameters and output file
 * to onCompressDone with no error, and that method compares sizes.
 */
package com.valbelia.bluetooth.conn;

import java.io.File;

class OnCompressed implements Runnable{
    final CompressTask task;
    final File file;

    OnCompressed(CompressTask task, File file) {
        this.task = task;
        this.file = file;
    }

    @Override
    public void run() {
        task.pusher.onCompressDone(task.controller, task.offset, task.compressMode, task.blockSize, file, null);
    }
}
