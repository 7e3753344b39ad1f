/*
 * Carries a custom watch face or background to the device as a chain of asynchronous commands
 * built with FunDo and sent on conn; each callback checks the reply and either starts the next
 * step or ends the task with notifyError or notifySuccess. A background goes through a status
 * query, background compat info, file preparation off-thread, a push request and a flash transfer.
 * A face reads compat info first: the newer protocol requests and transfers at once, while the
 * older one checks support, rooms and free space, deletes stored dials and restarts when space is
 * short, picks a room, may rewrite the face id, transfers, then switches the watch to it.
 */
package com.valbelia.bluetooth.conn;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.fundo.Callback;
import com.obvelio.fundo.FunDo;
import com.obvelio.fundo.ParseUtils;
import com.obvelio.fundo.WatchFace.WatchFacePushCallback;
import com.obvelio.fundo.bean.CustomClockDial;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.callback.PushFlashDataCallback;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.utils.IoUtils;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Implements the base pusher's protected hooks for creating, pushing, releasing and cancelling
 * tasks using device commands. Every task it handles is cast to the nested PushTask, which
 * createTask produces.
 */
public class WatchFacePusher extends com.obvelio.fundo.WatchFace.WatchFacePusher {
    private static final String TAG4 = "WatchFacePusher";
    /**
     * Gates most of the step-by-step logs; some later logs, such as those in
     * checkSpaceGetCompatInfo and pushFace, are written regardless of it.
     */
    private static final boolean DEBUG = true;

    /**
     * Connection that every command is enqueued on; it also supplies the context for the cache
     * directory and starts the flash data transfer.
     */
    private final Conn conn;

    public WatchFacePusher(Conn conn, String dir, String localDir, @NonNull Looper looper) {
        super(conn.getContext(), dir, localDir, looper);
        this.conn = conn;
    }

    /**
     * Releasing stops the transfer and the device-side push just as a cancel does, but any
     * exception raised while doing so is only logged, not reported to the task.
     */
    @Override
    protected void releaseTask(@NonNull com.obvelio.fundo.WatchFace.WatchFacePusher.PushTask task) {
        cancelPush(task, false);
    }

    /**
     * Unlike releaseTask, an exception raised while cancelling is also reported to the task
     * through notifyError.
     */
    @Override
    protected void cancelInternal(@NonNull com.obvelio.fundo.WatchFace.WatchFacePusher.PushTask task) {
        cancelPush(task, true);
    }

    /**
     * A task that is not this class's PushTask makes the cast throw. That, like any failure from
     * the controller or the enqueue, is caught and logged, and is reported only when notifyError
     * is true.
     */
    private void cancelPush(@NonNull com.obvelio.fundo.WatchFace.WatchFacePusher.PushTask task, boolean notifyError) {
        try {
            PushTask pushTask = (PushTask) task;
            if (pushTask.flashController != null) {
                PushFlashDataController flashController = pushTask.flashController;
                // The field is cleared before cancel() so that onCancelled, if it runs for this
                // controller, finds null and returns without touching the task.
                pushTask.flashController = null;
                flashController.cancel();
            }
            // started is set just before each push request (background, new-protocol face, legacy
            // face), so the cancel command reaches the device only once a push may have begun
            // there. It is sent without waiting for a reply.
            if (pushTask.started) {
                FunDo.with(WatchFacePusher.this).customClockDialCancelPush()
                        .on(conn).waitResponse(false).callbackOnMainThread(false).enqueue();
            }
        } catch (Throwable e) {
            Log.w(TAG4, "doCancel: " + ParseUtils.describeThrowable(e));
            if (notifyError) {
                notifyError(task, e);
            }
        }
    }

    /**
     * Every other method here casts the base task to this class's PushTask, so tasks must come
     * from this factory.
     */
    @Override
    protected com.obvelio.fundo.WatchFace.WatchFacePusher.PushTask createTask(boolean preview, boolean background, WatchFacePushCallback cb, boolean noop) {
        return new PushTask(this, preview, background, cb, noop);
    }

    /**
     * The faces and background arguments are not read here; the face data is taken later from
     * task.header and task.tempFile. Only failures thrown synchronously, such as the cast, are
     * caught; command failures arrive through the callbacks.
     */
    @Override
    protected void pushFaceWithBitmaps(@NonNull com.obvelio.fundo.WatchFace.WatchFacePusher.PushTask task, @Nullable Bitmap[] faces, @Nullable Bitmap background) {
        try {
            getCompatInfo((PushTask) task);
        } catch (Throwable e) {
            Log.w(TAG4, "platformPushFace: " + ParseUtils.describeThrowable(e));
            notifyError(task, e);
        }
    }

    /**
     * The faceId argument is not used. A failed cast ends the task at once; otherwise the
     * background chain starts with a status query.
     */
    @Override
    protected void pushBackground(@NonNull com.obvelio.fundo.WatchFace.WatchFacePusher.PushTask task, @Nullable Integer faceId, @NonNull Bitmap background) {
        PushTask pushTask;
        try {
            pushTask = (PushTask) task;
        } catch (Throwable e) {
            Log.w(TAG4, "platformPushFaceBackground: " + ParseUtils.describeThrowable(e));
            notifyError(task, e);
            return;
        }
        prepareGetStatus(pushTask, background);
    }

    /**
     * First background step: the device must answer with a status that has supportChangeBackground
     * set. The status travels on to BackgroundPreparer, which reads its currentDialId for the file
     * header.
     */
    private void prepareGetStatus(@NonNull PushTask task, @NonNull Bitmap background) {
        FunDo.with(WatchFacePusher.this).customClockDialGetStatus().on(conn)
                .callbackOnMainThread(false).enqueue(new Callback<CustomClockDial.Status>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable CustomClockDial.Status result) {
                if (DEBUG) Log.i(TAG4, "pushBackground: customClockDialGetStatus: " + result);
                // A null result is treated as an invalid reply and ends the task; every step below
                // applies the same rule.
                if (result == null) {
                    if (DEBUG) Log.w(TAG4, "pushBackground: customClockDialGetStatus: device invalid response");
                    notifyError(task, new Exception("invalid response from device"));
                    return;
                }
                if (!result.supportChangeBackground) {
                    if (DEBUG) Log.i(TAG4, "pushBackground: customClockDialGetStatus: device response unsupported");
                    notifyError(task, new UnsupportedOperationException("device response unsupported"));
                    return;
                }
                requestBackgroundCompatInfo(task, background, result);
            }

            // A transport failure passes its own error to the task, and an unsupported reply ends
            // it with UnsupportedOperationException. Every command below except the post-push
            // deletions splits its outcomes the same way.
            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                if (DEBUG) Log.w(TAG4, "pushBackground: customClockDialGetStatus: onFailure: " + ParseUtils.describeThrowable(error));
                notifyError(task,error);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                if (DEBUG) Log.w(TAG4, "pushBackground: customClockDialGetStatus: onUnsupported");
                notifyError(task, new UnsupportedOperationException("this device unsupported"));
            }
        });
    }

    /**
     * The background compat info gives the screen size, colour mode and maximum file size that
     * BackgroundPreparer and requirePushBackground use.
     */
    private void requestBackgroundCompatInfo(@NonNull PushTask task, @NonNull Bitmap background, CustomClockDial.Status status) {
        // This step and the later ones return without any report when isCurrent(task) is false, so
        // such a task stops where it is and sends no more commands.
        if (!isCurrent(task)) return;
        FunDo.with(WatchFacePusher.this).customClockDialGetBackgroundCompatInfo().on(conn)
                .callbackOnMainThread(false).enqueue(new Callback<CustomClockDial.BackgroundCompatInfo>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable CustomClockDial.BackgroundCompatInfo result) {
                if (DEBUG) Log.i(TAG4, "pushBackground: customClockDialGetBackgroundCompatInfo: " + result);
                if (result == null) {
                    if (DEBUG) Log.w(TAG4, "pushBackground: customClockDialGetBackgroundCompatInfo: device invalid response");
                    notifyError(task, new Exception("invalid response from device"));
                    return;
                }

                // Both replies are handed on: the status for the header's dial id, and the compat
                // info for size, colour mode and, later, the size limit.
                prepareBackgroundFile(task, background, status, result);
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                if (DEBUG) Log.w(TAG4, "pushBackground: customClockDialGetBackgroundCompatInfo: onFailure: " + ParseUtils.describeThrowable(error));
                notifyError(task,error);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                if (DEBUG) Log.w(TAG4, "pushBackground: customClockDialGetBackgroundCompatInfo: onUnsupported");
                notifyError(task, new UnsupportedOperationException("this device unsupported"));
            }
        });
    }

    /**
     * Scaling, encoding and file writing run on the shared background executor rather than on this
     * callback's thread. BackgroundPreparer reports back through runOnWorker with
     * PrepareBackgroundSuccess or PrepareBackgroundFailure.
     */
    private void prepareBackgroundFile(@NonNull PushTask task, @NonNull Bitmap background, CustomClockDial.Status status, CustomClockDial.BackgroundCompatInfo compatInfo) {
        if (!isCurrent(task)) return;
        File cacheDir = conn.getContext().getCacheDir();
        com.obvelio.utils.BackgroundExecutor.execute(new BackgroundPreparer(this, background, compatInfo, status, task, cacheDir));
    }

    /**
     * Package-private because PrepareBackgroundSuccess calls it. A file of up to exactly maxSize
     * bytes is allowed; with maxSize 153600, a 153620-byte file ends the task before anything is
     * sent.
     */
    void requirePushBackground(@NonNull PushTask task, CustomClockDial.BackgroundCompatInfo compatInfo) {
        if (!isCurrent(task)) return;
        if (task.tempFile.length() > compatInfo.maxSize) {
            if (DEBUG) Log.w(TAG4, "the background length=" + task.tempFile.length() + " > compatInfo.maxSize=" + compatInfo.maxSize + ", cannot push");
            notifyError(task, new UnsupportedOperationException("the background too large"));
            return;
        }

        // Marked started before the request goes out, so a cancel from here on also sends the
        // cancel command to the device.
        task.started = true;
        FunDo.with(WatchFacePusher.this).customClockDialRequirePushBackground(
                task.tempFile.length(), compatInfo.lcdW, compatInfo.lcdH
        ).on(conn).callbackOnMainThread(false).enqueue(new Callback<Integer>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable Integer result) {
                if (DEBUG) Log.i(TAG4, "pushBackground: customClockDialRequirePushBackground: " + result);
                if (result == null) {
                    notifyError(task, new Exception("invalid response from device"));
                    return;
                }

                // 1 lets the transfer begin; faceId 0 tells pushFlashData this is a background,
                // which sets its log phase, progress scale and finish path. 2 and 3 end the task
                // with the messages shown, and any other value as an unknown error.
                switch (result) {
                    case 1:
                        pushFlashData(task, 0, 0);
                        break;
                    case 2:
                        notifyError(task, new Exception("this watch face already in use"));
                        break;
                    case 3:
                        notifyError(task, new Exception("device not enough storage space"));
                        break;
                    default:
                        notifyError(task, new Exception("unknown error"));
                        break;
                }
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                if (DEBUG) Log.w(TAG4, "pushBackground: customClockDialRequirePushBackground: onFailure: " + ParseUtils.describeThrowable(error));
                notifyError(task, error);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                if (DEBUG) Log.w(TAG4, "pushBackground: customClockDialRequirePushBackground: onUnsupported");
                notifyError(task, new UnsupportedOperationException("this device unsupported"));
            }
        });
    }

    /**
     * Streams task.tempFile to the device and keeps the controller in task.flashController, so
     * cancelPush and deleteTempFile can stop it. faceId4GC is the dial to delete after a legacy
     * face is shown. The input stream is closed here only if starting the transfer throws.
     */
    private void pushFlashData(@NonNull PushTask task, final int faceId, final int faceId4GC) {
        if (!isCurrent(task)) return;
        // requirePushBackground passes 0, while the face paths pass task.header.faceId, so 0
        // selects the background handling throughout this method.
        final String phase = faceId == 0 ? "pushBackground" : "pushFace";
        Throwable ex = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(task.tempFile);
            task.flashController = conn.startPushFlashData(3, 1, in, true, 0L,
                    null, null, new PushFlashDataCallback() {
                int lastPercent;

                @Override
                public void onPrePush(PushFlashDataController controller, long rawSize, long pushSize) {
                    if (DEBUG) Log.v(TAG4, phase + ": pushFlash: onPrePush: push data size: " + rawSize + " -> " + pushSize);
                }

                @Override
                public void onProgress(PushFlashDataController c, int total, int sent, long a, long b) {
                    // a watch face keeps the last percent for switching to it
                    int progress = faceId != 0 ? sent * 99 / total : sent * 100 / total;
                    // Only a changed percentage is reported, and since lastPercent starts at 0, a
                    // 0 is never sent. Example with total 2000 and sent 1000: a face reports
                    // 99000/2000 = 49, and a background 100000/2000 = 50. A fully sent face stops
                    // at 99 and reaches 100 only in switchToDialToShow.
                    if (progress != lastPercent) {
                        lastPercent = progress;
                        notifyProgress(task, progress);
                    }
                }

                @Override
                public void onCancelled(PushFlashDataController pushFlashDataController) {
                    // A cancel produces no error or success report here. The handler only drops
                    // the controller, and it returns early when cancelPush has already cleared it.
                    if (!isCurrent(task)) return;
                    if (task.flashController == null) return;
                    if (DEBUG) Log.v(TAG4, phase + ": pushFlash: onCancelled");
                    task.flashController = null;
                }

                @Override
                public void onError(PushFlashDataController pushFlashDataController, Throwable error) {
                    // A task that is no longer current is left alone; otherwise the controller is
                    // dropped before the error is reported, so a later cancel does not try to stop
                    // a finished transfer.
                    if (!isCurrent(task)) return;
                    task.flashController = null;
                    if (DEBUG) Log.w(TAG4, phase + ": pushFlash: onError: " + ParseUtils.describeThrowable(error));
                    notifyError(task, error);
                }

                @Override
                public void onSuccess(PushFlashDataController pushFlashDataController) {
                    if (!isCurrent(task)) return;
                    task.flashController = null;
                    if (DEBUG) Log.i(TAG4, phase + ": pushFlash: onSuccess");
                    // && binds before ||, so the push finishes here for a background, for a task
                    // without preview, or when compat info exists and is not legacy. Only a legacy
                    // face with preview goes on to switch the watch to the new dial, where
                    // progress 100 and the cleanup deletions happen.
                    if (faceId == 0 || !task.hasPreview || task.compatInfo != null && !task.compatInfo.isLegacyProtocol()) {
                        notifySuccess(task);
                    } else {
                        switchToDialToShow(task, faceId, faceId4GC);
                    }
                }
            }, false);
        } catch (Throwable e) {
            ex = e;
        }

        // ex is set only when opening the file or starting the transfer throws. In that case the
        // stream, which may still be null, is closed quietly and the task fails.
        if (ex != null) {
            Log.w(TAG4, phase + ": pushFlash: " + ex, ex);
            IoUtils.closeQuietly(in);
            notifyError(task, ex);
        }
    }

    /**
     * First face step. The result is kept in task.compatInfo, which onSuccess in pushFlashData
     * reads to pick its finish path. Its isLegacyProtocol flag chooses between the legacy chain
     * from getStatus and the single request of prepareRequestPushFace.
     */
    private void getCompatInfo(PushTask task) {
        FunDo.with(WatchFacePusher.this).customClockDialGetCompatInfo().on(conn)
                .callbackOnMainThread(false).enqueue(new Callback<CustomClockDial.DialCompatInfo>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable CustomClockDial.DialCompatInfo result) {
                if (DEBUG) Log.i(TAG4, "preparingGetCompatInfo: customClockDialGetCompatInfo: " + result);
                if (result == null) {
                    if (DEBUG) Log.w(TAG4, "preparingGetCompatInfo: customClockDialGetCompatInfo: device invalid response");
                    notifyError(task, new Exception("invalid response from device"));
                } else {
                    task.compatInfo = result;
                    if (result.isLegacyProtocol()) { // legacy custom dial protocol
                        getStatus(task, null);
                    } else { // new custom dial protocol
                        prepareRequestPushFace(task);
                    }
                }
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                if (DEBUG) Log.w(TAG4, "preparingGetCompatInfo: customClockDialGetCompatInfo: onFailure: " + ParseUtils.describeThrowable(error));
                notifyError(task, error);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                if (DEBUG) Log.w(TAG4, "preparingGetCompatInfo: customClockDialGetCompatInfo: onUnsupported");
                notifyError(task, new UnsupportedOperationException("this device unsupported"));
            }
        });
    }

    // new protocol to require to push watch face
    private void prepareRequestPushFace(@NonNull PushTask task) {
        if (!isCurrent(task)) return;
        // started is set before the request so that a cancel reaches the device. The request
        // carries only task.header.dataSize; no room or space check runs on this path.
        task.started = true;
        FunDo.with(WatchFacePusher.this).customClockDialRequirePushFace(task.header.dataSize)
                .on(conn).callbackOnMainThread(false).enqueue(new Callback<Integer>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable Integer result) {
                if (DEBUG) Log.i(TAG4, "preparingRequestPushFace: customClockDialRequirePushFace: " + result);
                if (result == null) {
                    if (DEBUG) Log.w(TAG4, "preparingRequestPushFace: customClockDialRequirePushFace: device invalid response");
                    notifyError(task, new Exception("invalid response from device"));
                    return;
                }
                // 0 is an explicit refusal, and 1 starts the transfer with faceId4GC 0. Since the
                // compat info on this path is not legacy, onSuccess finishes the task without
                // switching dials.
                if (result == 0) {
                    if (DEBUG) Log.w(TAG4, "preparingRequestPushFace: customClockDialRequirePushFace: device reject");
                    notifyError(task, new Exception("device reject"));
                    return;
                }
                if (result == 1) {
                    pushFlashData(task, task.header.faceId, 0);
                } else {
                    notifyError(task, new Exception("unknown error"));
                }
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                if (DEBUG) Log.w(TAG4, "preparingRequestPushFace: customClockDialRequirePushFace: onFailure: " + ParseUtils.describeThrowable(error));
                notifyError(task, error);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                if (DEBUG) Log.w(TAG4, "preparingRequestPushFace: customClockDialRequirePushFace: onUnsupported");
                notifyError(task, new UnsupportedOperationException("this device unsupported"));
            }
        });
    }

    /**
     * Entry and re-entry point of the legacy face chain. getCompatInfo, deleteFaceBeforePush and
     * deleteDialForSpace call it with null. requirePushFace passes the device's storage refusal,
     * which rides through to checkSpace and forces a deletion there.
     */
    private void getStatus(@NonNull PushTask task, @Nullable Throwable requirePushThrowable) {
        if (!isCurrent(task)) return;
        if (DEBUG)
            Log.i(TAG4, "preparingGetStatus: faceId=" + task.header.faceId + " faceSize=" + task.header.dataSize
                    + ", requirePushThrowable=" + requirePushThrowable);
        FunDo.with(WatchFacePusher.this).customClockDialGetStatus().on(conn)
                .callbackOnMainThread(false).enqueue(new Callback<CustomClockDial.Status>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable CustomClockDial.Status result) {
                if (DEBUG) Log.i(TAG4, "preparingGetStatus: customClockDialGetStatus: " + result);
                if (result == null) {
                    if (DEBUG) Log.w(TAG4, "preparingGetStatus: customClockDialGetStatus: device invalid response");
                    notifyError(task, new Exception("invalid response from device"));
                    return;
                }
                // A device without supportCustom ends the task before any room or space query.
                if (!result.supportCustom) {
                    if (DEBUG) Log.i(TAG4, "preparingGetStatus: customClockDialGetStatus: device response unsupported");
                    notifyError(task, new UnsupportedOperationException("device response unsupported"));
                    return;
                }

                getDialIdList(task, requirePushThrowable, result);
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                if (DEBUG) Log.w(TAG4, "preparingGetStatus: customClockDialGetStatus: onFailure: " + ParseUtils.describeThrowable(error));
                notifyError(task, error);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                if (DEBUG) Log.w(TAG4, "preparingGetStatus: customClockDialGetStatus: onUnsupported");
                notifyError(task, new UnsupportedOperationException("this device unsupported"));
            }
        });
    }

    /**
     * Fetches the custom room ids and preset dial ids; the status and the pending throwable are
     * passed through unchanged.
     */
    private void getDialIdList(@NonNull PushTask task, @Nullable Throwable requirePushThrowable, CustomClockDial.Status status) {
        if (!isCurrent(task)) return;
        FunDo.with(WatchFacePusher.this).customClockDialGetDialIdList().on(conn)
                .callbackOnMainThread(false).enqueue(new Callback<CustomClockDial.DialIdList>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable CustomClockDial.DialIdList result) {
                if (DEBUG) Log.i(TAG4, "preparingGetFaceIdList: customClockDialGetDialIdList: " + result);
                if (result == null) {
                    if (DEBUG) Log.w(TAG4, "preparingGetFaceIdList: customClockDialGetDialIdList: device invalid response");
                    notifyError(task, new Exception("invalid response from device"));
                    return;
                }

                checkSpaceGetCompatInfo(task, requirePushThrowable, status, result);
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                if (DEBUG) Log.w(TAG4, "preparingGetFaceIdList: customClockDialGetDialIdList: onFailure: " + ParseUtils.describeThrowable(error));
                notifyError(task, error);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                if (DEBUG) Log.w(TAG4, "preparingGetFaceIdList: customClockDialGetDialIdList: onUnsupported");
                notifyError(task, new UnsupportedOperationException("this device unsupported"));
            }
        });
    }

    private void checkSpaceGetCompatInfo(@NonNull PushTask task, @Nullable Throwable requirePushThrowable, CustomClockDial.Status status, CustomClockDial.DialIdList list) {
        if (!isCurrent(task)) return;

        // check how many custom dial rooms the device has
        Log.d(TAG4, "preparingCheckSpaceGetCompatInfo: current faceId=" + status.currentDialId
                + " push faceId=" + task.header.faceId);
        Log.d(TAG4, "preparingCheckSpaceGetCompatInfo: faceIdList: " + list);
        // chooseRoom reads custom[0] and custom[1], so a list with fewer than two rooms ends the
        // task here.
        if (list == null || list.custom.length < 2) {
            Log.w(TAG4, "preparingCheckSpaceGetCompatInfo: watch face room not enough");
            notifyError(task, new Exception("watch face room not enough"));
            return;
        }

        // Compat info is fetched again to get a current freeSpace, since dials may have been
        // deleted since getCompatInfo. This copy is used only for the space check, while
        // task.compatInfo keeps the first one.
        FunDo.with(WatchFacePusher.this).customClockDialGetCompatInfo().on(conn)
                .callbackOnMainThread(false).enqueue(new Callback<CustomClockDial.DialCompatInfo>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable CustomClockDial.DialCompatInfo result) {
                Log.i(TAG4, "preparingCheckSpaceGetCompatInfo: customClockDialGetCompatInfo: " + result);
                if (result == null) {
                    Log.w(TAG4, "preparingCheckSpaceGetCompatInfo: customClockDialGetCompatInfo: device invalid response");
                    notifyError(task, new Exception("invalid response from device"));
                    return;
                }

                checkSpace(task, requirePushThrowable, status, list, result);
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                Log.w(TAG4, "preparingCheckSpaceGetCompatInfo: customClockDialGetCompatInfo: onFailure: " + ParseUtils.describeThrowable(error));
                notifyError(task, error);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                Log.w(TAG4, "preparingCheckSpaceGetCompatInfo: customClockDialGetCompatInfo: onUnsupported");
                notifyError(task, new UnsupportedOperationException("this device unsupported"));
            }
        });
    }

    /**
     * Requires a freeSpace of at least dataSize and no storage refusal from the device. Example:
     * freeSpace 300000 with dataSize 350000, or a refusal despite ample freeSpace, both lead to
     * deleting a dial. Each deletion restarts at getStatus with null, so the loop repeats on
     * freeSpace alone until the face fits, no dial is left, or a delete fails.
     */
    private void checkSpace(@NonNull PushTask task, @Nullable Throwable requirePushThrowable, CustomClockDial.Status status, CustomClockDial.DialIdList list, CustomClockDial.DialCompatInfo compatInfo) {
        if (!isCurrent(task)) return;

        // check space
        if (compatInfo.freeSpace < task.header.dataSize || requirePushThrowable != null) {
            if (requirePushThrowable != null) {
                if (DEBUG)
                    Log.i(TAG4, "preparingCheckSpace: requirePushDial not enough storage space");
            } else {
                if (DEBUG)
                    Log.i(TAG4, "preparingCheckSpace: device free space less than this watch face");
            }

            // check whether any custom dial is stored
            boolean hasDialStored = false;
            // An id of 0 marks an empty room, here and in every room check below.
            for (int dialId : list.custom) {
                if (dialId != 0) {
                    hasDialStored = true;
                    break;
                }
            }
            if (!hasDialStored) {
                // no custom dial stored, but free space not enough
                if (DEBUG) Log.w(TAG4, "preparingCheckSpace: device space too small");
                // With nothing to delete, a refusal from the device is reported as it came;
                // otherwise the shortfall is reported as an IOException.
                if (requirePushThrowable != null) {
                    notifyError(task, requirePushThrowable);
                } else {
                    notifyError(task, new IOException("device not enough storage space"));
                }
                return;
            }

            // delete a stored dial
            checkSpaceDelete(task, requirePushThrowable, status, list);
            return;
        }

        chooseRoom(task, status, list);
    }

    private void checkSpaceDelete(@NonNull PushTask task, @Nullable Throwable requirePushThrowable, CustomClockDial.Status status, CustomClockDial.DialIdList list) {
        if (!isCurrent(task)) return;

        // first stored dial, and first stored dial that is not the current one
        int oldestDialId = 0;
        int notCurrentDialId = 0;
        // Example: custom {0, 500, 700} with current 500 gives oldest 500 and notCurrent 700, so
        // 700 is deleted. With {500, 0} and current 500, notCurrent stays 0, and the watch is
        // first switched away from 500.
        for (int dialId : list.custom) {
            if (dialId != 0) {
                if (oldestDialId == 0) oldestDialId = dialId;
                if (status.currentDialId != dialId) {
                    notCurrentDialId = dialId;
                    break;
                }
            }
        }
        // No stored dial means nothing can be freed, so the task ends with a storage error.
        if (oldestDialId == 0) {
            Log.w(TAG4, "preparingCheckSpaceDelete: device space too small");
            notifyError(task, new IOException("device not enough storage space"));
            return;
        }
        if (notCurrentDialId != 0) {
            // A dial that is not on screen is deleted directly, without any switch.
            deleteDialForSpace(task, requirePushThrowable, notCurrentDialId);
            return;
        }

        // only the current dial is stored: switch to a preset dial before deleting it
        final int dialIdToDelete = oldestDialId;
        FunDo.with(WatchFacePusher.this).customClockDialSwitchTo(list.preset[0])
                .on(conn).callbackOnMainThread(false).enqueue(new Callback<Integer>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable Integer result) {
                Log.i(TAG4, "preparingCheckSpaceDelete: customClockDialSwitchTo preset[0]="
                        + list.preset[0] + ": " + result);
                if (result == null) {
                    notifyError(task, new Exception("invalid response from device"));
                } else {
                    // A switch result other than 1 is only logged; the deletion is attempted
                    // anyway, and its own result decides the outcome.
                    if (result != 1) {
                        Log.w(TAG4, "preparingCheckSpaceDelete: customClockDialSwitchTo preset[0]="
                                + list.preset[0] + ": fail, try delete force");
                    }
                    deleteDialForSpace(task, requirePushThrowable, dialIdToDelete);
                }
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                Log.w(TAG4, "preparingCheckSpaceDelete: customClockDialSwitchTo preset[0]="
                        + list.preset[0] +  ": onFailure: " + ParseUtils.describeThrowable(error));
                notifyError(task, error);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                Log.w(TAG4, "preparingCheckSpaceDelete: customClockDialSwitchTo preset[0]="
                        + list.preset[0] + ": onUnsupported");
                notifyError(task, new UnsupportedOperationException("this device unsupported"));
            }
        });
    }

    private void chooseRoom(@NonNull PushTask task, CustomClockDial.Status status, CustomClockDial.DialIdList list) {
        if (!isCurrent(task)) return;

        // Picks room 0 when it is empty, or when room 1 is also occupied and room 0 is not the
        // current dial; otherwise room 1. Examples: {0, B} gives 0; {A, 0} gives 1; {A, B} gives 1
        // with A current and 0 otherwise. usedDialId is the occupant to replace, and faceId4GC is
        // the other room's dial, deleted after a legacy preview switch. Only the first two entries
        // are considered.
        int room = 1;
        if (list.custom[0] == 0
                || list.custom[1] != 0 && list.custom[0] != status.currentDialId) {
            room = 0;
        }
        int usedDialId = list.custom[room];
        int faceId4GC = list.custom[room ^ 1];

        // If the new face id equals any stored custom id, the file is rewritten with the top bit
        // of the id flipped before pushing, so the device sees a different id.
        for (int dialId : list.custom) {
            if (task.header.faceId == dialId) {
                changeFaceIdBeforePush(task, room, usedDialId, faceId4GC);
                return;
            }
        }

        pushFace(task, room, usedDialId, faceId4GC);
    }

    /**
     * The file rewrite runs on the background executor. FaceFilePreparer then calls pushFace
     * itself, or posts FaceFileFailure to the worker.
     */
    private void changeFaceIdBeforePush(@NonNull final PushTask task, final int room, final int usedDialId, final int faceId4GC) {
        int faceId = task.header.faceId;
        com.obvelio.utils.BackgroundExecutor.execute(new FaceFilePreparer(WatchFacePusher.this, faceId, task, room, usedDialId, faceId4GC));
    }

    /**
     * Package-private because FaceFilePreparer calls it. An occupied room is emptied first, and
     * that delete restarts the chain at getStatus, so the room is chosen again from a fresh id
     * list before any push request.
     */
    void pushFace(@NonNull PushTask task, int room, int usedDialId, int faceId4GC) {
        if (!isCurrent(task)) return;
        if (usedDialId != 0) {
            Log.i(TAG4, "pushFace: room(" + room + ") already used by " + usedDialId + ", need delete first");
            deleteFaceBeforePush(task, room, usedDialId, faceId4GC);
        } else {
            Log.i(TAG4, "pushFace: begin push " + task.header.faceId + " to room " + room);
            requirePushFace(task, room, usedDialId, faceId4GC);
        }
    }

    private void deleteFaceBeforePush(@NonNull PushTask task, int room, int usedDialId, int faceId4GC) {
        if (!isCurrent(task)) return;
        FunDo.with(WatchFacePusher.this).customClockDialDeleteDial(usedDialId)
                .on(conn).callbackOnMainThread(false).enqueue(new Callback<Integer>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable Integer result) {
                Log.i(TAG4, "deleteFaceBeforePush: customClockDialDeleteDial: " + result);
                if (result == null) {
                    notifyError(task, new Exception("invalid response from device"));
                } else {
                    // 1 means the occupant is gone; the other codes end the task with the same
                    // messages as the push requests.
                    switch (result) {
                        case 1:
                            getStatus(task, null);
                            break;
                        case 2:
                            notifyError(task, new Exception("this watch face already in use"));
                            break;
                        case 3:
                            notifyError(task, new Exception("device not enough storage space"));
                            break;
                        default:
                            notifyError(task, new Exception("unknown error"));
                            break;
                    }
                }
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                Log.w(TAG4, "deleteFaceBeforePush: customClockDialDeleteDial: onFailure: " + ParseUtils.describeThrowable(error));
                notifyError(task, error);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                Log.w(TAG4, "deleteFaceBeforePush: customClockDialDeleteDial: onUnsupported");
                notifyError(task, new UnsupportedOperationException("this device unsupported"));
            }
        });
    }

    /**
     * On success the chain restarts with a null throwable, so a refusal carried from
     * requirePushFace is dropped and the next round judges by freeSpace alone. A failed delete
     * reports that refusal if there was one, otherwise a generic storage error.
     */
    private void deleteDialForSpace(@NonNull PushTask task, @Nullable Throwable requirePushThrowable, final int oldestFaceId) {
        if (!isCurrent(task)) return;
        FunDo.with(WatchFacePusher.this).customClockDialDeleteDial(oldestFaceId)
                .on(conn).callbackOnMainThread(false).enqueue(new Callback<Integer>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable Integer result) {
                Log.i(TAG4, "preparingCheckSpaceDelete: customClockDialDeleteDial("
                        + oldestFaceId + "): " + result);
                if (result == null) {
                    notifyError(task, new Exception("invalid response from device"));
                } else {
                    if (result == 1) {
                        // delete succ. get current status again
                        getStatus(task, null);
                    } else {
                        if (requirePushThrowable != null) {
                            notifyError(task, requirePushThrowable);
                        } else {
                            notifyError(task,new IOException("device not enough storage space"));
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                Log.w(TAG4, "preparingCheckSpaceDelete: customClockDialDeleteDial("
                        + oldestFaceId + "): onFailure: " + ParseUtils.describeThrowable(error));
                notifyError(task, error);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                Log.w(TAG4, "preparingCheckSpaceDelete: customClockDialDeleteDial("
                        + oldestFaceId + "): onUnsupported");
                notifyError(task, new UnsupportedOperationException("this device unsupported"));
            }
        });
    }

    /**
     * started is set before the request so that a cancel reaches the device. The request names the
     * room, the file size and task.features.
     */
    private void requirePushFace(@NonNull PushTask task, final int room, final int usedDialId, final int faceId4GC) {
        if (!isCurrent(task)) return;

        task.started = true;
        FunDo.with(WatchFacePusher.this).customClockDialRequirePushDial(
                room, task.header.dataSize, task.features
        ).on(conn).callbackOnMainThread(false).enqueue(new Callback<Integer>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable Integer result) {
                Log.i(TAG4, "requirePushFace: customClockDialRequirePushDial: " + result);
                if (result == null) {
                    notifyError(task, new Exception("invalid response from device"));
                } else {
                    switch (result) {
                        case 1:
                            pushFlashData(task, task.header.faceId, faceId4GC);
                            break;
                        case 2:
                            notifyError(task, new Exception("this watch face already in use"));
                            break;
                        case 3:
                            // Code 3 does not end the task. It restarts at getStatus carrying the
                            // refusal, so checkSpace deletes a stored dial even if freeSpace
                            // looked sufficient, or reports this refusal when no dial is stored.
                            Log.i(TAG4, "requirePushFace: customClockDialRequirePushDial: device not enough storage space");
                            getStatus(task, new Exception("device not enough storage space"));
                            break;
                        default:
                            notifyError(task, new Exception("unknown error"));
                            break;
                    }
                }
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                Log.w(TAG4, "requirePushFace: customClockDialRequirePushDial: onFailure: " + ParseUtils.describeThrowable(error));
                notifyError(task, error);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                Log.w(TAG4, "requirePushFace: customClockDialRequirePushDial: onUnsupported");
                notifyError(task, new UnsupportedOperationException("this device unsupported"));
            }
        });
    }

    /**
     * Runs after the new dial is shown. Its result is only logged, and success is reported on any
     * outcome, including failure and an unsupported reply.
     */
    private void deleteFaceAfterPush(@NonNull PushTask task, int faceId) {
        if (!isCurrent(task)) return;
        FunDo.with(WatchFacePusher.this).customClockDialDeleteDial(faceId)
                .on(conn).callbackOnMainThread(false).enqueue(new Callback<Integer>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable Integer result) {
                Log.i(TAG4, "deleteFaceAfterPush: customClockDialDeleteDial: " + result);
                notifySuccess(task);
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                Log.i(TAG4, "deleteFaceAfterPush: customClockDialDeleteDial: onFailure: " + ParseUtils.describeThrowable(error));
                notifySuccess(task);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                Log.i(TAG4, "deleteFaceAfterPush: customClockDialDeleteDial: onUnsupported");
                notifySuccess(task);
            }
        });
    }

    /**
     * notify is false when a face deletion runs alongside, so that only one of the two cleanup
     * callbacks reports success. As with the face deletion, any outcome counts as success.
     */
    private void deleteBackground(@NonNull PushTask task, boolean notify) {
        if (!isCurrent(task)) return;
        FunDo.with(WatchFacePusher.this).customClockDialDeleteBackground().on(conn)
                .callbackOnMainThread(false).enqueue(new Callback<Integer>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable Integer result) {
                Log.i(TAG4, "deleteBackgroundAfterFacePush: customClockDialDeleteBackground: " + result);
                if (notify) notifySuccess(task);
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                Log.i(TAG4, "deleteBackgroundAfterFacePush: customClockDialDeleteBackground: onFailure: " + ParseUtils.describeThrowable(error));
                if (notify) notifySuccess(task);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                Log.i(TAG4, "deleteBackgroundAfterFacePush: customClockDialDeleteBackground: onUnsupported");
                if (notify) notifySuccess(task);
            }
        });
    }

    /**
     * Last legacy step for a face with preview: it switches the watch to the pushed face id, and
     * on reply 1 reports progress 100 before the cleanup.
     */
    private void switchToDialToShow(@NonNull PushTask task, int faceId, int faceId4GC) {
        if (!isCurrent(task)) return;
        FunDo.with(WatchFacePusher.this).customClockDialSwitchTo(faceId)
                .on(conn).callbackOnMainThread(false).enqueue(new Callback<Integer>() {
            @Override
            public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response, @Nullable Integer result) {
                Log.i(TAG4, "switchToDialToShow: customClockDialSwitchTo: " + result);
                if (result == null) {
                    notifyError(task, new Exception("invalid response from device"));
                } else {
                    switch (result) {
                        case 1:
                            notifyProgress(task, 100);

                            // Both cleanup commands are enqueued without waiting for each other,
                            // and exactly one path reports success: the face deletion when
                            // faceId4GC is nonzero, else the background deletion, else
                            // notifySuccess directly. Example: faceId4GC 700 with hasBackground
                            // true sends both deletes, and only the face delete's callback calls
                            // notifySuccess.
                            boolean deleteFace = faceId4GC != 0;
                            if (deleteFace) deleteFaceAfterPush(task, faceId4GC);

                            // hasBackground comes from createTask; when it is set, the device's
                            // background is deleted as part of the cleanup.
                            boolean deleteBackground = task.hasBackground;
                            if (deleteBackground) deleteBackground(task, !deleteFace);

                            if (!deleteFace && !deleteBackground) notifySuccess(task);
                            break;
                        case 2:
                            notifyError(task, new Exception("this watch face already in use"));
                            break;
                        case 3:
                            notifyError(task, new Exception("device not enough storage space"));
                            break;
                        default:
                            notifyError(task, new Exception("unknown error"));
                            break;
                    }
                }
            }

            @Override
            public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd request, @NonNull Throwable error) {
                Log.w(TAG4, "switchToDialToShow: customClockDialSwitchTo: onFailure: " + ParseUtils.describeThrowable(error));
                notifyError(task, error);
            }

            @Override
            public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd request, @NonNull List<Pkt> response) {
                Log.w(TAG4, "switchToDialToShow: customClockDialSwitchTo: onUnsupported");
                notifyError(task,new UnsupportedOperationException("this device unsupported"));
            }
        });
    }

    /**
     * Per-task state shared across the chain's steps. compatInfo is set by getCompatInfo and read
     * when a transfer ends; flashController is held only while a transfer runs; started is set
     * before the first push request and read by cancelPush. The outer class reads and writes these
     * private fields directly.
     */
    @SuppressWarnings("rawtypes")
    static class PushTask extends com.obvelio.fundo.WatchFace.WatchFacePusher.PushTask {
        @Nullable
        private CustomClockDial.DialCompatInfo compatInfo;
        @Nullable
        private PushFlashDataController flashController;
        private boolean started;

        /**
         * hasPreview decides the finish path in pushFlashData, and hasBackground decides the
         * background cleanup in switchToDialToShow.
         */
        protected PushTask(WatchFacePusher pusher, boolean hasPreview, boolean hasBackground, WatchFacePushCallback callback, boolean noop) {
            super(pusher, hasPreview, hasBackground, callback, noop);
        }

        /**
         * Any transfer still in progress is cancelled and forgotten before the base implementation
         * runs; task.tempFile is the file that transfer reads.
         */
        @Override
        protected void deleteTempFile() {
            PushFlashDataController flashController = this.flashController;
            if (flashController != null) {
                flashController.cancel();
                this.flashController = null;
            }
            super.deleteTempFile();
        }
    }
}
