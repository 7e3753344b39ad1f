/*
 * Runs on the worker once the temp file is written. If the controller is still current, it starts
 * negotiation with mode 1, block size 512 and offset t.totalSize.
 */
package com.valbelia.bluetooth.conn;

import com.valbelia.bluetooth.utils.Log;

class OnFileReady implements Runnable{
    final PrepareFileTask task;

    OnFileReady(PrepareFileTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!task.pusher.checkCurrentOf(task.controller)) return;

        // ready
        Log.d("PushFlashData", "RequireWriteFlashData");
        task.pusher.requireWrite(task.controller, task.controller.totalSize, 1, 512, null, 0);
    }
}
