/*
 * At most one push per worker is active at a time, and it is held in current. startPush cancels
 * any running push and then takes one of three paths. A given stream goes to a cache file, then
 * DialChecksumWriter, then requirePush. A dial id alone goes to DialDownloader. A background alone
 * goes through the status and compat-info requests, then BackgroundFileWriter and
 * onBackgroundReady, and then requirePush. requirePush asks the watch, pushFlash streams the file
 * through Conn.startPushFlashData, and finish, onError or cancel end the push. The worker's own
 * callbacks check isActive, so a push that was replaced or cancelled reports nothing more through
 * them.
 */
package com.valbelia.bluetooth.conn;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.fundo.Callback;
import com.obvelio.fundo.FunDo;
import com.obvelio.fundo.ParseUtils;
import com.obvelio.fundo.bean.CustomClockDial;
import com.obvelio.utils.BackgroundExecutor;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.callback.ClockDialPushCallback;
import com.valbelia.bluetooth.callback.PushFlashDataCallback;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.utils.IoUtils;
import com.valbelia.bluetooth.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Runs the older custom clock dial pushes of one link, one at a time: a dial (given as a stream,
 * or downloaded by its id) is written to a cache file, its id and checksum are put into the file's
 * header (DialChecksumWriter), the watch is asked to take it and the file goes into its flash; a
 * background is encoded for the watch's screen (BackgroundFileWriter) and pushed the same way.
 * The helpers run on BackgroundExecutor and post their outcome back to this worker's looper.
 */
class ClockDialPushWorker {
    private static final String TAG = "ClockDialPush";

    /**
     * onDialPrepared receives the controller and the dial id once the dial is ready to be
     * announced to the watch.
     */
    interface DialPushListener {
        void onDialPrepared(ClockDialPushController controller, int id);
    }

    /**
     * The Conn that every request and flash push of this worker goes through. Its getContext
     * supplies the cache directory for temp files.
     */
    final Conn appContext;
    /**
     * startPush and cancelFromCaller change current only from tasks posted to this handler, so the
     * two never race each other.
     */
    private final Handler handler;
    /**
     * The push that owns the worker, or null. A controller that is not current fails every
     * isActive check.
     */
    private ClockDialPushController current;

    ClockDialPushWorker(Conn conn, Looper looper) {
        this.appContext = conn;
        this.handler = new Handler(looper);
    }

    /**
     * Static so that helper classes running on BackgroundExecutor can move their outcome back onto
     * this worker's looper.
     */
    static void post(ClockDialPushWorker worker, Runnable task) {
        worker.handler.post(task);
    }

    /**
     * Identity comparison. A new controller, even one built for the same dial, never counts as the
     * active one.
     */
    static boolean isActive(ClockDialPushWorker worker, ClockDialPushController controller) {
        return worker.current == controller;
    }

    /**
     * Reports a push's failure at most once. After the first call, finish has cleared current, so
     * later errors for the same push are dropped. finish runs before the callback, so the callback
     * already sees the worker free.
     */
    static void onError(ClockDialPushWorker worker, ClockDialPushController controller, Throwable error) {
        if (!isActive(worker, controller)) {
            return;
        }
        worker.finish(controller);
        if (controller.callback != null) {
            controller.callback.onError(controller, error);
        }
    }

    /**
     * Continues a background push once its file is in tempFile. The request carries the file's
     * length in bytes and the screen's lcdW and lcdH from the compat info.
     */
    static void onBackgroundReady(ClockDialPushWorker worker, ClockDialPushController controller, CustomClockDial.BackgroundCompatInfo info) {
        if (!isActive(worker, controller)) {
            return;
        }
        worker.requirePush(controller, FunDo.with(worker).customClockDialRequirePushBackground(controller.tempFile.length(), info.lcdW, info.lcdH));
    }

    /**
     * Returns the controller at once, while the work runs later on the handler. The branch order
     * means a stream wins over source, and source wins over background; when a stream is given,
     * source is only passed on as the dial id.
     */
    ClockDialPushController startPush(@Nullable Integer source, @Nullable InputStream stream, boolean closeStream,
                                      @Nullable Bitmap background, @Nullable Bitmap foreground, boolean firstFlag,
                                      boolean secondFlag, ClockDialPushCallback callback, boolean previewFlag,
                                      String dialKey, String dialToken) {
        ClockDialPushController controller = new ClockDialPushController(this, callback, true);
        handler.post(() -> {
            ClockDialPushController previous = current;
            // The previous push is finished, the watch is told to cancel it, and its callback gets
            // onCancelled before the new push's onValidating.
            if (previous != null) {
                cancel(previous);
            }
            current = controller;
            if (callback != null) {
                callback.onValidating(controller);
            }
            if (stream != null) {
                pushDialStream(controller, source, stream, closeStream, firstFlag, secondFlag, background, foreground, dialKey, dialToken);
            } else if (source != null) {
                BackgroundExecutor.execute(new DialDownloader(this, source, null, dialKey, dialToken, controller,
                        firstFlag, secondFlag, background, foreground, previewFlag));
            } else if (background != null) {
                pushBackground(controller, background);
            } else {
                // A call with no stream, no source and no background still ends through onError,
                // so the callback always hears an outcome.
                onError(this, controller, new IllegalArgumentException("nothing to push"));
            }
        });
        return controller;
    }

    /** Writes the dial to a cache file, then puts its id and checksum into the header. */
    void pushDialStream(ClockDialPushController controller, Integer dialId, InputStream stream, boolean closeStream,
                        boolean firstFlag, boolean secondFlag, Bitmap firstBitmap, Bitmap secondBitmap,
                        String dialKey, String dialToken) {
        // Called on the handler's thread, before any file work starts on the executor.
        if (controller.callback != null) {
            controller.callback.onPreparing(controller);
        }
        File dir = appContext.getContext().getCacheDir();
        BackgroundExecutor.execute(() -> {
            OutputStream out = null;
            try {
                // The controller's hash code plus the current millisecond keeps the temp names of
                // different pushes apart in the shared cache directory.
                controller.tempFile = new File(dir, "dial" + controller.hashCode() + System.currentTimeMillis());
                out = new FileOutputStream(controller.tempFile);
                stream.transferTo(out);
                // The file is closed before the checksum pass reads it, and out is nulled so that
                // the finally block does not close it a second time.
                out.close();
                out = null;
                // A null dialId becomes 0. The listener asks the watch for the dial through
                // requirePush, and id & 0xFFFFFFFFL reads the int as unsigned, so an id of -1 is
                // sent as 4294967295.
                new DialChecksumWriter(this, dialId == null ? 0 : dialId, controller,
                        (c, id) -> requirePush(c, FunDo.with(this).customClockDialRequirePushDial(1, id & 0xFFFFFFFFL, (byte[]) null))).run();
            } catch (Throwable e) {
                // Posted, so that onError and its check of current run on the looper and not on
                // the executor thread.
                post(this, () -> onError(this, controller, e));
            } finally {
                IoUtils.closeQuietly(out);
                // With closeStream false, the caller keeps ownership of the stream and must close
                // it.
                if (closeStream) {
                    IoUtils.closeQuietly(stream);
                }
            }
        });
    }

    /** The preview has been fetched; the dial itself is downloaded next. */
    void pushDialWithPreview(ClockDialPushController controller, Integer dialId, InputStream previewStream, boolean previewFlag,
                             boolean firstFlag, boolean secondFlag, Bitmap firstBitmap, Bitmap secondBitmap,
                             String dialKey, String dialToken) {
        BackgroundExecutor.execute(new DialDownloader(this, dialId, null, dialKey, dialToken, controller,
                firstFlag, secondFlag, firstBitmap, secondBitmap, previewFlag));
    }

    /**
     * Two requests run in order: the dial status first, then the background compat info.
     * BackgroundFileWriter needs both to write tempFile on the executor. Each Answer drops its
     * result if the push is no longer current, so a cancel between the two stops the chain.
     */
    private void pushBackground(ClockDialPushController controller, Bitmap background) {
        FunDo.with(this).customClockDialGetStatus().on(appContext).callbackOnMainThread(false)
                .enqueue(new Answer<CustomClockDial.Status>(controller) {
                    @Override
                    void accept(CustomClockDial.Status status) {
                        FunDo.with(ClockDialPushWorker.this).customClockDialGetBackgroundCompatInfo().on(appContext)
                                .callbackOnMainThread(false).enqueue(new Answer<CustomClockDial.BackgroundCompatInfo>(controller) {
                            @Override
                            void accept(CustomClockDial.BackgroundCompatInfo info) {
                                if (controller.callback != null) {
                                    controller.callback.onPreparing(controller);
                                }
                                BackgroundExecutor.execute(new BackgroundFileWriter(ClockDialPushWorker.this, background, info,
                                        status, controller, appContext.getContext().getCacheDir()));
                            }
                        });
                    }
                });
    }

    /** Asks the watch to take the file, and pushes it when the watch says yes (1). */
    private void requirePush(ClockDialPushController controller, com.obvelio.fundo.Request<Integer> request) {
        // Posted so that the request is enqueued from the looper even when the caller runs on a
        // BackgroundExecutor thread.
        post(this, () -> request.on(appContext).callbackOnMainThread(false).enqueue(new Answer<Integer>(controller) {
            @Override
            void accept(Integer result) {
                // Answer has already ruled out null, so unboxing is safe here. Any answer other
                // than 1, for example 0, ends the push with an error that includes the value.
                if (result != 1) {
                    onError(ClockDialPushWorker.this, controller, new Exception("the watch refused the push: " + result));
                    return;
                }
                pushFlash(controller);
            }
        }));
    }

    private void pushFlash(ClockDialPushController controller) {
        try {
            // flashController points at the running transfer while it lasts, and onError and
            // onSuccess clear it again. A failure to open tempFile lands in the catch below.
            controller.flashController = appContext.startPushFlashData(3, 1, new FileInputStream(controller.tempFile), true, 0L,
                    null, null, new PushFlashDataCallback() {
                        @Override
                        public void onPrePush(PushFlashDataController c, long rawSize, long pushSize) {
                        }

                        @Override
                        public void onProgress(PushFlashDataController c, int packTotal, int packIndex, long total, long sent) {
                            if (isActive(ClockDialPushWorker.this, controller) && controller.callback != null) {
                                controller.callback.onProgress(controller, packIndex * 100 / packTotal);
                            }
                        }

                        @Override
                        public void onCancelled(PushFlashDataController c) {
                        }

                        @Override
                        public void onError(PushFlashDataController c, Throwable throwable) {
                            controller.flashController = null;
                            ClockDialPushWorker.onError(ClockDialPushWorker.this, controller, throwable);
                        }

                        @Override
                        public void onSuccess(PushFlashDataController c) {
                            controller.flashController = null;
                            // Success is reported only while the push is still current, so a push
                            // cancelled during the transfer never gets onSuccess.
                            if (isActive(ClockDialPushWorker.this, controller)) {
                                finish(controller);
                                if (controller.callback != null) {
                                    controller.callback.onSuccess(controller);
                                }
                            }
                        }
                    }, false);
        } catch (Throwable e) {
            onError(this, controller, e);
        }
    }

    /** The app cancelled the push: the watch is told, the push's files and transfer end. */
    void cancelFromCaller(ClockDialPushController controller) {
        // The isActive check runs on the looper, so a cancel that arrives after the push finished
        // or was replaced does nothing.
        post(this, () -> {
            if (isActive(this, controller)) {
                cancel(controller);
            }
        });
    }

    /**
     * finish runs first, so current is cleared and late answers are dropped. Then the watch is
     * told without waiting for its reply, and only after that does the callback get onCancelled.
     */
    private void cancel(ClockDialPushController controller) {
        finish(controller);
        FunDo.with(this).customClockDialCancelPush().on(appContext).waitResponse(false).callbackOnMainThread(false).enqueue();
        if (controller.callback != null) {
            controller.callback.onCancelled(controller);
        }
    }

    /**
     * current is cleared only if it still points at this controller, so finishing an old push
     * cannot free the worker from a newer one. The controller's resources are released in either
     * case.
     */
    private void finish(ClockDialPushController controller) {
        if (current == controller) {
            current = null;
        }
        controller.releaseResources();
    }

    /** A request's answer for the running push; failures end it. */
    private abstract class Answer<T> extends Callback<T> {
        private final ClockDialPushController controller;

        Answer(ClockDialPushController controller) {
            this.controller = controller;
        }

        abstract void accept(T result);

        @Override
        public void onDone(@NonNull BluetoothLeDevice device, @NonNull com.valbelia.bluetooth.conn.Conn conn, @NonNull Cmd request,
                           @NonNull List<Pkt> response, @Nullable T result) {
            // An answer that arrives after its push was cancelled or replaced is ignored, and
            // accept is not called.
            if (!isActive(ClockDialPushWorker.this, controller)) {
                return;
            }
            // A reply the library could not turn into a value ends the push, so accept always
            // receives a non-null result.
            if (result == null) {
                onError(ClockDialPushWorker.this, controller, new Exception("invalid response from device"));
                return;
            }
            accept(result);
        }

        @Override
        public void onFailure(@NonNull BluetoothLeDevice device, @Nullable com.valbelia.bluetooth.conn.Conn conn, @NonNull Cmd request,
                              @NonNull Throwable error) {
            Log.w(TAG, "request failed: " + ParseUtils.describeThrowable(error));
            // onError checks isActive itself, so a failure for a push that has already ended is
            // only logged.
            onError(ClockDialPushWorker.this, controller, error);
        }

        @Override
        public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull com.valbelia.bluetooth.conn.Conn conn, @NonNull Cmd request,
                                  @NonNull List<Pkt> response) {
            onError(ClockDialPushWorker.this, controller, new UnsupportedOperationException("this device unsupported"));
        }
    }
}
