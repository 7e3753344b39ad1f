/*
 * Passes the prepared background's compat info to the worker's onBackgroundReady for the writer's
 * controller.
 */
package com.valbelia.bluetooth.conn;

class BackgroundWriteSuccess implements Runnable {
    final BackgroundFileWriter writer;

    BackgroundWriteSuccess(BackgroundFileWriter writer) {
        this.writer = writer;
    }

    @Override
    public void run() {
        ClockDialPushWorker.onBackgroundReady(writer.worker, writer.controller, writer.info);
    }
}
