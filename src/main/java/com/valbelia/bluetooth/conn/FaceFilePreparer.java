/*
 * Rewrites a prepared watch face file in place so that its face id differs from the one it had,
 * which matched a dial already stored on the device, then continues the push. The pusher runs it
 * on its background executor with the room choice from chooseRoom. On success it stores the new id
 * in task.header and calls pusher.pushFace directly from this thread. On any failure it posts
 * FaceFileFailure to the worker.
 */
package com.valbelia.bluetooth.conn;

import com.valbelia.bluetooth.utils.Checksum;
import com.valbelia.bluetooth.utils.IoUtils;
import com.valbelia.bluetooth.utils.ByteOps;

import java.io.RandomAccessFile;

class FaceFilePreparer implements Runnable {
    final int id;
    final WatchFacePusher.PushTask task;
    final int room;
    final int usedDialId;
    final int faceId4GC;

    FaceFilePreparer(WatchFacePusher pusher, int id, WatchFacePusher.PushTask task, int room, int usedDialId, int faceId4GC) {
        this.pusher = pusher;
        this.id = id;
        this.task = task;
        this.room = room;
        this.usedDialId = usedDialId;
        this.faceId4GC = faceId4GC;
    }

    @Override
    public void run() {
        // flip the highest bit so the new face id differs from the stored one
        int nextId = 0x7fffffff & id;
        // Example: id 0x00012345 becomes 0x80012345, and 0x80012345 becomes 0x00012345.
        if (nextId == id) {
            nextId |= 0x80000000;
        }
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(task.tempFile, "rwd");
            byte[] buf = new byte[8192];
            ByteOps.ByteWriter.writeInt(buf, nextId);
            // The new id goes to offset 40. The checksum at offset 0 is then recomputed over every
            // byte from offset 4 to the end of the file, read back in 8192-byte chunks, so that it
            // matches the changed id.
            raf.seek(40);
            raf.write(buf, 0, 4);
            raf.seek(4);
            Checksum cs = new Checksum();
            int read;
            while ((read = raf.read(buf)) > 0) {
                cs.update(buf, 0, read);
            }
            ByteOps.ByteWriter.writeInt(buf, cs.getValue());
            raf.seek(0);
            raf.write(buf, 0, 4);
            // The file is closed before the push starts reading it, and raf is nulled so the
            // finally block does not close it a second time.
            raf.close();
            raf = null;
            task.header.faceId = nextId;
            pusher.pushFace(task, room, usedDialId, faceId4GC);
        } catch (Throwable ex) {
            pusher.runOnWorker(new FaceFileFailure(this, ex));
        } finally {
            IoUtils.closeQuietly(raf);
        }
    }

    final WatchFacePusher pusher;
}
