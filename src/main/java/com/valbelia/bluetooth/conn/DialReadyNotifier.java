/*
 * Tells the listener that the dial file is prepared, passing the sign-flipped id, while the worker
 * is still active for this controller.
 */
package com.valbelia.bluetooth.conn;

class DialReadyNotifier implements Runnable {
    final DialChecksumWriter writer;
    final int id;

    DialReadyNotifier(DialChecksumWriter writer, int id) {
        this.writer = writer;
        this.id = id;
    }

    @Override
    public void run() {
        if (!ClockDialPushWorker.isActive(writer.worker, writer.controller)) return;
        // listener is non-null here because DialChecksumWriter posts this runnable only when a
        // listener is set.
        writer.listener.onDialPrepared(writer.controller, id);
    }
}
