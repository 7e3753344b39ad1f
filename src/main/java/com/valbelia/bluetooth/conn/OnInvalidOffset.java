/*
 * Fails the task on the worker when the copied data is shorter than totalSize; notifyError ignores
 * a controller that is no longer current.
 */
package com.valbelia.bluetooth.conn;

class OnInvalidOffset implements Runnable{
    final PrepareFileTask task;
    final IllegalArgumentException e;

    OnInvalidOffset(PrepareFileTask task, IllegalArgumentException e) {
        this.task = task;
        this.e = e;
    }

    @Override
    public void run() {
        task.pusher.notifyError(task.controller, e);
    }
}
