/*
 * Handle for one flash data transfer run by a FlashDataPusher. Offset, chunk size, total size,
 * optional sequence and start time, callback and auto-start flag are fixed at creation. Mutable
 * slots hold the data file, a temporary file, an open channel and the command in flight.
 */
package com.valbelia.bluetooth.conn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valbelia.bluetooth.callback.PushFlashDataCallback;

import java.io.File;
import java.nio.channels.FileChannel;
import java.nio.channels.spi.AbstractInterruptibleChannel;

public class PushFlashDataController {
    private final @NonNull FlashDataPusher owner;

    final int offset;
    final int chunkSize;
    final long totalSize;
    /**
     * Nullable boxes: null means no start time or sequence was given.
     */
    final Long startTime;
    final Integer sequence;
    final boolean autoStart;
    final @Nullable PushFlashDataCallback callback;

    File dataFile;
    File tempFile;
    FileChannel channel;

    Cmd cmd;


    PushFlashDataController(@NonNull FlashDataPusher owner, int offset, int chunkSize, long totalSize, @Nullable Integer sequence, @Nullable Long startTime, @Nullable PushFlashDataCallback callback, boolean autoStart) {
        this.owner = owner;
        this.offset = offset;
        this.chunkSize = chunkSize;
        this.totalSize = totalSize;
        this.sequence = sequence;
        this.startTime = startTime;
        this.callback = callback;
        this.autoStart = autoStart;
    }

    /**
     * Closes the channel and ignores any error so that both file deletions still run, then deletes
     * the temporary and data files and drops the command.
     */
    void releaseResources() {
        AbstractInterruptibleChannel channel = this.channel;
        if (channel != null) {
            try {
                channel.close();
            } catch (Throwable ignored) {
            }
        }
        if (this.tempFile != null) {
            this.tempFile.delete();
        }
        if (this.dataFile != null) {
            this.dataFile.delete();
        }
        cmd = null;
    }

    /**
     * Cancellation is handed to the owning pusher, with this controller passed in.
     */
    public void cancel() {
        owner.cancelFromCaller(this);
    }
}
