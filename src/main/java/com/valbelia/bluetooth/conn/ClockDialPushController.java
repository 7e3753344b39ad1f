/*
 * Handle for one dial push run by a ClockDialPushWorker. It keeps the caller's callback and
 * auto-start flag, plus slots for a flash transfer and a temporary file that belong to the push.
 */
package com.valbelia.bluetooth.conn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.fundo.WatchFace.WatchFacePushController;
import com.valbelia.bluetooth.callback.ClockDialPushCallback;

import java.io.File;

public class ClockDialPushController implements WatchFacePushController {
    private @NonNull final ClockDialPushWorker manager;
    final @Nullable ClockDialPushCallback callback;
    final boolean autoStart;

    @Nullable PushFlashDataController flashController;
    @Nullable File tempFile;


    ClockDialPushController(@NonNull ClockDialPushWorker manager, @Nullable ClockDialPushCallback callback, boolean autoStart) {
        this.manager = manager;
        this.callback = callback;
        this.autoStart = autoStart;
    }

    /**
     * Cancels any flash transfer and deletes any temporary file, clearing each field so that a
     * second call finds nothing to do.
     */
    void releaseResources() {
        PushFlashDataController controller = this.flashController;
        if (controller != null) {
            controller.cancel();
            this.flashController = null;
        }
        File file = this.tempFile;
        if (file != null) {
            file.delete();
            this.tempFile = null;
        }
    }

    /**
     * Cancel the push process
     */
    @Override
    public void cancel() {
        // Cancellation goes through the worker, with this controller passed in, rather than
        // releasing resources directly here.
        manager.cancelFromCaller(this);
    }

}
