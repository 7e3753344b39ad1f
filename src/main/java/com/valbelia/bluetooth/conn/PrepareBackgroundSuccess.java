/*
 * Runs on the pusher's worker once the background file is written, and hands the task and its
 * compat info to requirePushBackground.
 */
package com.valbelia.bluetooth.conn;

class PrepareBackgroundSuccess implements Runnable {
    PrepareBackgroundSuccess(BackgroundPreparer preparer) {
        this.preparer = preparer;
    }

    @Override
    public void run() {
        BackgroundPreparer preparer = this.preparer;
        preparer.pusher.requirePushBackground(preparer.task, preparer.info);
    }

    final BackgroundPreparer preparer;
}
