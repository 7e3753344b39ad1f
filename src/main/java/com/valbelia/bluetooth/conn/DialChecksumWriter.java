/*
 * Finalises the prepared dial file in controller.tempFile. It writes a sign-flipped dial id at
 * offset 40, then recomputes the checksum over every byte from offset 4 and stores it at offset 0,
 * so the id is covered by the checksum. When a listener is set, success is posted as a
 * DialReadyNotifier carrying the written id; any failure is posted as a DialReadyErrorNotifier,
 * whether or not a listener is set.
 */
package com.valbelia.bluetooth.conn;

import com.valbelia.bluetooth.utils.ByteOps;
import com.valbelia.bluetooth.utils.Checksum;
import com.valbelia.bluetooth.utils.IoUtils;

import java.io.RandomAccessFile;

class DialChecksumWriter implements Runnable {
    final ClockDialPushWorker worker;
    final int rawId;
    final ClockDialPushController controller;
    final ClockDialPushWorker.DialPushListener listener;

    DialChecksumWriter(ClockDialPushWorker worker, int rawId, ClockDialPushController controller, ClockDialPushWorker.DialPushListener listener) {
        this.worker = worker;
        this.rawId = rawId;
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Example: rawId 5 gives 0x80000005, while rawId 0x80000005 masks to 5, which differs from
        // rawId, so 5 is kept.
        int id = rawId & 0x7fffffff;
        if (id == rawId) {
            // flip the sign bit of the dial id
            id = id | 0x80000000;
        }
        RandomAccessFile raf = null;
        try {
            // "rwd" makes each content write go synchronously to the storage device.
            raf = new RandomAccessFile(controller.tempFile, "rwd");
            // One 8 KiB buffer serves for the id bytes, the checksum reads and the checksum bytes.
            byte[] buf = new byte[0x2000];

            // write the computed dial id to dial header
            ByteOps.ByteWriter.writeInt(buf, id);
            // The id is written before the checksum pass because offset 40 lies inside the
            // checksummed range.
            raf.seek(40);
            raf.write(buf, 0, 4);

            // compute checksum of data
            raf.seek(4);
            Checksum checksum = new Checksum();
            // The loop ends when read returns -1 at end of file.
            for (int read; (read = raf.read(buf)) > 0; ) {
                checksum.update(buf, 0, read);
            }

            // write checksum of data to dial header
            ByteOps.ByteWriter.writeInt(buf, checksum.getValue());
            raf.seek(0);
            raf.write(buf, 0, 4);

            // Closed before notifying so the file is complete when the listener reopens it;
            // clearing raf stops the finally block from closing it again.
            raf.close();
            raf = null;

            if (listener != null) {
                ClockDialPushWorker.post(worker, new DialReadyNotifier(this, id));
            }
        } catch (Throwable e) {
            // Errors are posted even when listener is null.
            ClockDialPushWorker.post(worker, new DialReadyErrorNotifier(this, e));
        } finally {
            IoUtils.closeQuietly(raf);
        }
    }
}
