/*
 * Uploads one data file to a connected device as numbered packs, after a negotiation step and an
 * optional compression step. startPush creates a PushFlashDataController, and on the worker looper
 * it becomes currentTask. PrepareFileTask copies the stream to a cache file. requireWrite and
 * onRequireWriteResponse then agree the offset, compression mode and block size with the device,
 * possibly going through CompressTask and onCompressDone. startTransmit resets the transfer state,
 * and fillWindow keeps up to windowSize packs queued on Conn. handleResponse advances
 * ackedPackIdx, adapts the timeout and refills the window, while retryPack and resendFrom go back
 * to the first unacknowledged pack. All state belongs to the single currentTask and is used on the
 * worker looper. Callbacks go to the main thread when autoStart is set, otherwise to the worker.
 */
package com.valbelia.bluetooth.conn;

import com.obvelio.fundo.ParseUtils;

import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.os.OperationCanceledException;

import com.obvelio.fundo.Callback;
import com.obvelio.fundo.FunDo;
import com.obvelio.fundo.bean.FlashData;
import com.obvelio.utils.BackgroundExecutor;
import com.valbelia.bluetooth.HandlerBase;
import com.valbelia.bluetooth.HandlerMain;
import com.valbelia.bluetooth.bean.BluetoothLeDevice;
import com.valbelia.bluetooth.callback.PushFlashDataCallback;
import com.valbelia.bluetooth.pkt.FunDo.FlashPktBuilder;
import com.valbelia.bluetooth.pkt.FunDo.FunDoPkt;
import com.valbelia.bluetooth.pkt.Pkt;
import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;
import com.valbelia.bluetooth.utils.bytes.ByteReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

class FlashDataPusher {

    private static final String TAG = "PushFlashData";

    /**
     * Used as timeoutMs when the controller's startTime is null.
     */
    private static final long DEFAULT_TIMEOUT = 3000;
    /**
     * Upper bound of the size-based timeout set once the pack before the last one is acknowledged.
     */
    private static final long MAX_TIMEOUT = 10000;
    /**
     * Lower bound for the timeout derived from measured round trips in handleResponse.
     */
    private static final long MIN_RESEND_DELAY = 500;

    /**
     * Subtracted from conn.getMaxTransferSize() to get the largest payload one pack may carry.
     */
    private static final int PACK_HEADER_SIZE = 21;
    /**
     * Minimum payload per pack, because startTransmit only ever raises packSize. A max transfer
     * size of 244 gives 223, while 100 would give 79 and leave the size at 155.
     */
    private static final int DEFAULT_PACK_SIZE = 155;

    /**
     * Window for a sliding transfer when the device gives no window size and the controller's
     * sequence is null.
     */
    private static final int DEFAULT_WINDOW = 6;

    /**
     * Delivers callbacks for controllers started with autoStart.
     */
    private final HandlerBase mainHandler = new HandlerMain<>(this);
    /**
     * All transfer fields are read and written on this looper; callbacks for controllers without
     * autoStart also run here.
     */
    private final HandlerBase workerHandler;

    private final Conn conn;

    /**
     * Every handler compares its controller against this one and drops the event, releasing
     * resources where asked, when they differ.
     */
    private PushFlashDataController currentTask;

    FlashDataPusher(Conn conn, Looper workerLooper) {
        this.conn = conn;

        workerHandler = new HandlerBase<>(workerLooper, this);
    }

    /*
     * Transmit data
     */
    private long fileOffset;
    /**
     * Bytes to send: the data file length minus fileOffset.
     */
    private long transmitSize;
    /**
     * Payload bytes per pack; pack n starts (n - 1) * packSize bytes into the transmitted range.
     */
    private int packSize;
    /**
     * Number of packs, never below 1, so an empty file still sends one empty pack.
     */
    private int packTotal;

    /**
     * Read buffer of packSize bytes, reused for every pack; its backing array is handed to
     * writeFlashData.
     */
    private ByteBuffer packBuffer;

    /**
     * Upper limit on inFlightPacks; retryPack shrinks it on loss.
     */
    private int windowSize;
    /**
     * When false, each pack is queued with 2 attempts and the persistent flag, and a loss halves
     * the window down to 1.
     */
    private boolean slidingWindow;
    /**
     * Index of the next pack fillWindow sends; resendFrom resets it to ackedPackIdx + 1.
     */
    private int nextPackIdx;

    /**
     * Ceiling for the timeout derived from round trips, and the timeout used until the first
     * sample.
     */
    private long timeoutMs;
    /**
     * Highest pack index acknowledged; 0 before any ack, packTotal when done.
     */
    private int ackedPackIdx;
    /**
     * The one pending timer for the oldest unacknowledged pack; scheduleTimeout reposts it instead
     * of adding timers.
     */
    private PushTimeoutTask timeoutTask;
    /**
     * Average of the previous estimate and the newest round trip, 0 until the first sample.
     */
    private long smoothedRtt;
    /**
     * Count of failure responses close together; reaching 3 shrinks the window.
     */
    private int lossCount;
    /**
     * retryFrom of the last retry, used to tell a repeated failure at one index from a new one.
     */
    private int lastRetryIdx;
    private boolean lastTimedOut;
    /**
     * Retries at lastRetryIdx of the same kind; restarts at 0 when the index or kind changes.
     */
    private int retryCount;
    /**
     * Delay for the resend that follows every third failure response, grown 50 ms each time.
     */
    private long resendDelay;
    /**
     * Pending delayed resend. While it is set, retryPack ignores new failures, and setting it to
     * null makes the posted runnable do nothing.
     */
    private Runnable resendTask;
    /**
     * Packs from a window dropped by clearInFlight(false). handleResponse consumes their late
     * replies here, so those replies do not reach the current transfer.
     */
    private final LinkedList<SentPack> unconfirmedPacks = new LinkedList<>();
    /**
     * Packs queued or sent but not yet covered by ackedPackIdx, in index order.
     */
    private final LinkedList<SentPack> inFlightPacks = new LinkedList<>();
    /**
     * Every pack sent in this transfer, searched by seq to match replies; entries up to a
     * successfully matched one are pruned.
     */
    private final LinkedList<SentPack> sentPacks = new LinkedList<>();

    /**
     * Runs inline when already on the worker looper, so the effect is visible before returning;
     * from other threads the action is posted.
     */
    void runOnWorker(Runnable action) {
        if (action == null) return;

        if (Looper.myLooper() != workerHandler.getLooper()) {
            workerHandler.post(action);
        } else {
            action.run();
        }
    }

    /**
     * Package-level entry so the helper Runnables can check currency, releasing a stale
     * controller's resources, before acting.
     */
    boolean checkCurrentOf(PushFlashDataController t) {
        return checkCurrent(t);
    }

    // worker: check if this task is current
    private boolean checkCurrent(@NonNull PushFlashDataController t) {
        return isCurrent(t, true);
    }

    /**
     * Resources are released even for a stale controller. Only the current one also has its timer,
     * all three pack lists and currentTask cleared before onSuccess is posted.
     */
    private void complete(@NonNull PushFlashDataController t) {
        t.releaseResources();
        if (!isCurrent(t, false)) return;

        releaseTimeout();
        inFlightPacks.clear();
        sentPacks.clear();
        unconfirmedPacks.clear();

        currentTask = null;

        Log.v(TAG, "onSuccess");
        if (t.callback != null) {
            if (t.autoStart) {
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        t.callback.onSuccess(t);
                    }
                });
            } else {
                postWorker(new Runnable() {
                    @Override
                    public void run() {
                        t.callback.onSuccess(t);
                    }
                });
            }
        }
    }

    /**
     * Ends the current task. It removes the timer, cancels unsent commands and moves in-flight
     * packs to unconfirmedPacks so late replies are swallowed, then posts onError. A stale
     * controller only has its resources released.
     */
    void notifyError(@NonNull PushFlashDataController t, Throwable e) {
        t.releaseResources();
        if (!isCurrent(t, false)) return;

        Log.w(TAG, "onError: " + ParseUtils.describeThrowable(e));

        releaseTimeout();
        clearInFlight(false);
        currentTask = null;

        if (t.callback != null) {
            if (t.autoStart) {
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        t.callback.onError(t, e);
                    }
                });
            } else {
                postWorker(new Runnable() {
                    @Override
                    public void run() {
                        t.callback.onError(t, e);
                    }
                });
            }
        }
    }

    /**
     * With release true, a controller that is no longer current gets its resources released, so
     * callers can just return.
     */
    private boolean isCurrent(@NonNull PushFlashDataController t, boolean release) {
        if (t != currentTask) {
            if (release) {
                t.releaseResources();
            }
            return false;
        }
        return true;
    }

    /**
     * sizeOrigin is the temp file length minus t.totalSize: a 10000-byte file with totalSize 4000
     * reports 6000.
     */
    private void notifyPrePush(@NonNull PushFlashDataController t, long sizeOrigin, long sizePush) {
        if (!checkCurrent(t)) return;

        Log.v(TAG, "onPrePush(sizeOrigin=" + sizeOrigin + " sizePush=" + sizePush + ")");
        if (t.callback != null) {
            if (t.autoStart) {
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        t.callback.onPrePush(t, sizeOrigin, sizePush);
                    }
                });
            } else {
                postWorker(new Runnable() {
                    @Override
                    public void run() {
                        t.callback.onPrePush(t, sizeOrigin, sizePush);
                    }
                });
            }
        }
    }

    /**
     * bytesTransmitted is computed by the caller from the acknowledged pack count and clamped to
     * transmitSize.
     */
    private void notifyProgress(@NonNull PushFlashDataController t, int packTotal, int packIdx, final long transmitSize, final long bytesTransmitted) {
        if (!checkCurrent(t)) return;

        if (t.callback != null) {
            if (t.autoStart) {
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        t.callback.onProgress(t, packTotal, packIdx, transmitSize, bytesTransmitted);
                    }
                });
            } else {
                postWorker(new Runnable() {
                    @Override
                    public void run() {
                        t.callback.onProgress(t, packTotal, packIdx, transmitSize, bytesTransmitted);
                    }
                });
            }
        }
    }

    /**
     * The head of inFlightPacks is the oldest unacknowledged pack and is the one treated as timed
     * out; an empty window ignores the timer.
     */
    private void onPackTimeout(@NonNull PushFlashDataController t) {
        if (!checkCurrent(t)) return;

        if (inFlightPacks.isEmpty()) {
            return;
        }

        SentPack sentPack = inFlightPacks.getFirst();
        String msg = String.format("seq=%04X packTotal=%04X wait packIdx=%04X timeout", sentPack.seq, sentPack.packTotal, sentPack.packIdx);
        Log.d(TAG, "send: " + msg);

        // The TimeoutException type makes retryPack use the timeout threshold and always shrink
        // the window.
        retryPack(t, sentPack.packIdx, sentPack.seq, new TimeoutException(msg));
    }

    /**
     * Sends from nextPackIdx until windowSize packs are in flight or sendPack refuses, which
     * happens past the end of the data or on a read error.
     */
    private void fillWindow(@NonNull PushFlashDataController t) {
        while (inFlightPacks.size() < windowSize) {
            if (!sendPack(t, nextPackIdx)) {
                break;
            }

            nextPackIdx++;
        }
    }

    /**
     * Reads pack packIdx from the channel and queues it. With packSize 155 and transmitSize 1000,
     * pack 7 starts at 930 and carries 70 bytes. Pack 8 would start at 1085, so len is negative
     * and false is returned.
     */
    private boolean sendPack(@NonNull PushFlashDataController t, int packIdx) {
        final int seq = packIdx;
        final int offset = (packIdx - 1) * packSize;
        final int len = (int) Math.min(packSize, transmitSize - offset);

        // Pack 1 may have len 0, so an empty transfer still sends exactly one pack.
        if (len <= 0 && packIdx != 1) {
            return false;
        }

        ((Buffer) packBuffer).clear();
        if (len != 0) {
            try {
                // fileOffset skips the part of the temp file the device already holds; it is 0 for
                // a compressed file.
                t.channel.position(fileOffset + offset);
                int n = t.channel.read(packBuffer);
                // Nothing could be read at this position, so the transfer fails instead of sending
                // a short pack.
                if (n <= 0) {
                    Log.w(TAG, "FileChannel.read return n=" + n);
                    notifyError(t, new IOException("read transmit file return " + n));
                    return false;
                }
            } catch (Throwable e) {
                Log.w(TAG, "read transmit file: " + e, e);
                notifyError(t, new IOException("read transmit file", e));
                return false;
            }
        }
        ((Buffer) packBuffer).flip();

        // Without a sliding window, each pack gets 2 attempts and the persistent flag. With one,
        // attempts is 0, and loss is left to this class's timeout and retry logic.
        final boolean instantFlush = windowSize == 1 || !slidingWindow;

        Cmd cmd = Cmd.builder(FlashPktBuilder.writeFlashData(packTotal, packIdx, packBuffer.array(), packBuffer.position(), packBuffer.remaining()))
                .setAttempts(instantFlush ? 2 : 0)
                .setPersistent(instantFlush)
                .setRepeatable(false)
                .build();
        // SentPack takes seq from the built packet; the local seq passed here is the pack index.
        final SentPack pack = new SentPack(cmd, packTotal, seq);
        cmd.setListener(new Cmd.SimpleListener() {
            SentPack sentPack = pack;

            @Override
            public void handlePreSend(Conn conn, Cmd cmd) {
                if (!checkCurrent(t)) return;
                // Only the oldest unacknowledged pack arms the timer, so the timeout always
                // measures the head of the window.
                if (seq == ackedPackIdx + 1) {
                    scheduleTimeout(t, timeoutMs);
                }
            }

            @Override
            public void handleSent(Conn conn, Cmd cmd, boolean instantFlush) {
                // Stamped before the currency check, so clearInFlight and the ack loop see the
                // pack as sent; a sentAt of 0 means still queued.
                sentPack.sentAt = SystemClock.elapsedRealtime();
                if (!checkCurrent(t)) return;
                if (seq == ackedPackIdx + 1) {
                    scheduleTimeout(t, timeoutMs);
                }
            }

            @Override
            public void handleDone(Conn conn, Cmd cmd, List<Pkt> recvPackets) {
                if (!checkCurrent(t)) return;
                // The first received packet is taken as this pack's reply and goes through the
                // same matching as any other reply.
                if (!recvPackets.isEmpty()) {
                    Pkt pkt = recvPackets.get(0);
                    if (pkt instanceof FunDoPkt) {
                        handleResponse((FunDoPkt) pkt);
                    }
                }
            }

            @Override
            public void handleFailure(@Nullable Conn conn, Cmd cmd, Throwable e) {
                if (!checkCurrent(t)) return;
                // Cancellations are skipped, because this class cancels unsent packs itself in
                // clearInFlight and in handleResponse.
                if (!(e instanceof OperationCanceledException)) {
                    Log.d(TAG, "send write flash instruction failure: " + ParseUtils.describeThrowable(e));
                    notifyError(t, new Exception("send write flash instruction failure", e));
                }
            }
        });
        // Tracked before enqueueCmd, so the pack is known if its listener fires during that call.
        inFlightPacks.add(pack);
        sentPacks.add(pack);

        conn.enqueueCmd(cmd);

        return true;
    }

    /**
     * Cancels commands not yet sent. keeps true is used for a resend: sentPacks stays, so replies
     * to earlier sends still match. keeps false ends the transfer: in-flight packs move to
     * unconfirmedPacks and sentPacks is emptied.
     */
    private void clearInFlight(boolean keeps) {
        for (SentPack pack : inFlightPacks) {
            if (pack.sentAt == 0) {
                conn.cancelCmd(pack.cmd, false);
            }
        }
        if (!keeps) {
            unconfirmedPacks.addAll(inFlightPacks);
            sentPacks.clear();
        }
        inFlightPacks.clear();
    }

    private void releaseTimeout() {
        if (timeoutTask != null) {
            removeWorkerCallback(timeoutTask);
            timeoutTask = null;
        }
    }

    private class PushTimeoutTask implements Runnable {
        @NonNull
        private PushFlashDataController t;

        private PushTimeoutTask(@NonNull PushFlashDataController t) {
            this.t = t;
        }

        @Override
        public void run() {
            // A timer replaced by scheduleTimeout or dropped by startTransmit fails this identity
            // check and does nothing.
            if (this != timeoutTask) {
                return;
            }

            onPackTimeout(t);
        }
    }

    /**
     * Reuses the existing timer object for the same controller after removing its pending post, so
     * at most one timeout is queued. A timer belonging to another controller is replaced.
     */
    private void scheduleTimeout(@NonNull PushFlashDataController t, long delay) {
        if (this.timeoutTask != null) {
            removeWorkerCallback(this.timeoutTask);
            if (this.timeoutTask.t != t) {
                this.timeoutTask = null;
            }
        }
        if (this.timeoutTask == null) {
            this.timeoutTask = new PushTimeoutTask(t);
        }
        postWorkerDelayed(this.timeoutTask, delay);
    }

    /**
     * Go-back-N retry: whichever pack failed, sending restarts at ackedPackIdx + 1. Ignored are
     * reports for acknowledged packs, reports while a delayed resend is pending, and reports for a
     * pack not in flight or for an older send of it with a different seq.
     */
    private void retryPack(@NonNull final PushFlashDataController t, int packIdx, int seq, Throwable e) {
        if (packIdx < ackedPackIdx + 1) {
            return;
        }
        if (resendTask != null) {
            return;
        }
        boolean found = false;
        for (SentPack pack : inFlightPacks) {
            if (pack.packIdx == packIdx) {
                if (pack.seq == seq) {
                    found = true;
                } else {
                    return;
                }
                break;
            }
        }
        if (!found) {
            return;
        }

        final int retryFrom = ackedPackIdx + 1;
        boolean timedOut = e instanceof TimeoutException;
        int prevRetryIdx = lastRetryIdx;

        // A retry at a new index, or of a different kind (timeout versus failure response), starts
        // a fresh count and delay.
        if (prevRetryIdx != retryFrom) {
            retryCount = 0;

            resendDelay = 0;
            resendTask = null;
        } else if (lastTimedOut != timedOut) {
            retryCount = 0;

            resendDelay = 0;
            resendTask = null;
        }
        lastRetryIdx = retryFrom;
        lastTimedOut = timedOut;

        retryCount++;
        // The 4th consecutive timeout at the same index fails the task after three resends;
        // failure responses allow 29 resends.
        int threshold = timedOut ? 4 : 30;
        if (retryCount < threshold) {

            boolean adjustLossCount = false;
            boolean notifyWindowChanged = false;

            // Every timeout shrinks the window; failure responses shrink it only when 3 arrive
            // without enough progress in between.
            if (timedOut) {
                lossCount = 0;
                adjustLossCount = true;
            } else if (retryFrom - prevRetryIdx >= Math.min((windowSize * 2 / 3), 8)) {
                lossCount = 0;
            }
            lossCount++;
            if (lossCount >= 3) {
                adjustLossCount = true;
                lossCount = 0;
            }

            if (adjustLossCount) {
                // Sliding window steps: 20 becomes 10, 10 becomes 8, 6 becomes 5, and 4 or less
                // stays. A non-sliding window halves down to 1.
                if (slidingWindow) {
                    if (windowSize > 16) {
                        windowSize /= 2;
                        notifyWindowChanged = true;
                    } else if (windowSize > 6) {
                        windowSize -= 2;
                        notifyWindowChanged = true;
                    } else if (windowSize > 4) {
                        windowSize -= 1;
                        notifyWindowChanged = true;
                    }
                } else if (windowSize > 1) {
                    windowSize /= 2;
                    notifyWindowChanged = true;
                }
            }

            if (timedOut) {
                resendFrom(t, retryFrom, notifyWindowChanged);
            } else {
                // Every third failure-response retry is delayed, and the delay grows by 50 ms each
                // time: 50 ms at retry 3, 100 ms at retry 6.
                if (retryCount % 3 == 0) {
                    resendDelay += 50;

                    Log.v(TAG, String.format(Locale.ENGLISH, "delay %dms to resend %04X", resendDelay, retryFrom));

                    final boolean windowChanged = notifyWindowChanged;
                    resendTask = new Runnable() {
                        @Override
                        public void run() {
                            // A later ack or retry that sets resendTask to null or replaces it
                            // turns this posted run into a no-op.
                            if (this != resendTask) {
                                return;
                            }
                            resendTask = null;

                            resendFrom(t, retryFrom, windowChanged);
                        }
                    };
                    postWorkerDelayedNow(resendTask, resendDelay);
                } else {
                    resendFrom(t, retryFrom, notifyWindowChanged);
                }
            }
        } else {
            // The error that exhausted the retries is kept as the cause.
            notifyError(t, new Exception("transmit data failure: cannot retry again", e));
        }
    }

    /**
     * Drops the current window, cancelling unsent packs but keeping sentPacks, and refills it from
     * the first unacknowledged pack. The head pack's send callbacks then rearm the removed timer.
     */
    private void resendFrom(@NonNull PushFlashDataController t, int packIdx, boolean notifyWindowChanged) {
        if (!checkCurrent(t)) return;

        releaseTimeout();
        Log.d(TAG, String.format("resend from %04X", packIdx));
        if (notifyWindowChanged) {
            Log.d(TAG, "window adjust to " + windowSize);
        }

        clearInFlight(true);

        nextPackIdx = ackedPackIdx + 1;
        fillWindow(t);
    }

    /**
     * Returns true when the response was consumed. Only module 20 command 4 is handled.
     */
    boolean handleResponse(FunDoPkt response) {
        if (response.getModule() != 20
                || response.getCommand() != 4
        ) return false;

        // late response to a pack dropped from an earlier window
        {
            // If the seq belongs to a pack left over from a dropped window, that pack and every
            // entry before it are removed. The reply is consumed without touching the current
            // transfer.
            SentPack late = null;
            for (SentPack pack : unconfirmedPacks) {
                if (pack.seq == response.getSeq()) {
                    late = pack;
                    break;
                }
            }
            if (late != null) {
                for (Iterator<SentPack> iterator = unconfirmedPacks.iterator(); iterator.hasNext(); ) {
                    SentPack pack = iterator.next();
                    if (pack == late) {
                        iterator.remove();
                        break;
                    }

                    iterator.remove();
                }
                return true;
            }
        }

        // current transmit session
        PushFlashDataController t = currentTask;
        if (t == null) {
            return false;
        }
        int seq = response.getSeq();

        // parse response
        byte[] data = response.getPayload();

        // Payload read here: bytes 0-1 pack total, bytes 2-3 pack index, byte 4 equal to 1 on
        // success.
        int packTotal = ByteReader.readUnsignedShort(data, 0);
        int packIdx = ByteReader.readUnsignedShort(data, 2);
        boolean success = data[4] == 1;

        // A different pack total belongs to another transfer, so the reply is left unconsumed.
        if (packTotal != this.packTotal) {
            Log.w(TAG, String.format("the response packTotal(%04X) != request packTotal(%04X)!", packTotal, this.packTotal));
            return false;
        }
        Log.v(TAG, String.format("seq=%04X packTotal=%04X packIdx=%04X success=" + success, seq, packTotal, packIdx));

        // find by seq
        SentPack sentPack = null;
        // Matched by seq against every pack sent, so replies to earlier sends of a resent pack
        // still count. On success the matched entry and all entries before it are pruned.
        for (SentPack pack : sentPacks) {
            if (pack.seq == response.getSeq()) {
                sentPack = pack;
                if (success) {
                    for (Iterator<SentPack> iterator = sentPacks.iterator(); iterator.hasNext(); ) {
                        SentPack pack1 = iterator.next();
                        if (pack1 == sentPack) {
                            iterator.remove();
                            break;
                        }
                        iterator.remove();
                    }
                }
                break;
            }
        }
        if (sentPack == null) {
            return false;
        }

        // already acknowledged
        if (packIdx <= ackedPackIdx) {
            return true;
        }

        // if response failure, retry
        if (!success) {
            retryPack(t, packIdx, response.getSeq(), new Exception("packTotal=" + packTotal + " packIdx=" + packIdx + " response failure"));
            return true;
        }

        // not sliding && not next pack should to retry
        if (windowSize <= 1 && packIdx != ackedPackIdx + 1) {
            retryPack(t, packIdx, response.getSeq(), new Exception("packTotal=" + packTotal + " packIdx=" + packIdx + " response true, but unsupported sliding window and not the next pack"));
            return true;
        }

        // new ack
        ackedPackIdx = packIdx;

        // pop ack packets
        SentPack ackedPack = null;
        // Removes in-flight packs up to the acked index and cancels any still unsent. ackedPack is
        // set only when the ack matches that exact send, so its sentAt is a valid round-trip
        // start.
        for (Iterator<SentPack> iterator = inFlightPacks.iterator(); iterator.hasNext(); ) {
            SentPack pack = iterator.next();
            if (pack.packIdx > ackedPackIdx) {
                break;
            }
            iterator.remove();
            if (pack.sentAt == 0) {
                conn.cancelCmd(pack.cmd, false);
            }

            if (pack.packIdx == ackedPackIdx && pack.seq == seq) {
                ackedPack = pack;
            }
        }

        // With packSize 155 and transmitSize 1000, an ack of pack 7 gives 1085, clamped to 1000.
        notifyProgress(t, this.packTotal, this.ackedPackIdx, transmitSize, Math.min((long) ackedPackIdx * packSize, transmitSize));

        // complete
        if (this.ackedPackIdx == this.packTotal) {
            Log.i(TAG, "complete");
            complete(t);
            return true;
        }

        // reset timer
        long timeout = timeoutMs;
        // Once the pack before the last is acknowledged, the timer for the final pack scales with
        // size: about 2 ms per 100000 bytes, kept within 3000 to 10000 ms. For example, 2000000
        // bytes gives 40 ms, which is raised to 3000.
        if (packIdx == packTotal - 1) {
            resendTask = null;

            timeout = transmitSize / 100000 * 2;
            if (timeout < 3000) {
                timeout = 3000;
            } else if (timeout > MAX_TIMEOUT) {
                timeout = MAX_TIMEOUT;
            }
            Log.v(TAG, "timer timeout=" + timeout);
        } else if (ackedPack != null) {
            // An ack that arrives while a delayed resend is pending cancels that resend and keeps
            // timeoutMs, without taking a round-trip sample.
            if (resendTask != null) {
                resendTask = null;
            } else {
                // estimate new timeout
                long rtt = SystemClock.elapsedRealtime() - ackedPack.sentAt;
                if (smoothedRtt == 0) {
                    smoothedRtt = rtt;
                } else {
                    smoothedRtt = (smoothedRtt + rtt) / 2;
                }
                timeout = smoothedRtt * 3;
                if (timeout < MIN_RESEND_DELAY) {
                    timeout = MIN_RESEND_DELAY;
                } else if (timeout > timeoutMs) {
                    timeout = timeoutMs;
                }
            }
        } else {
            // An ack not tied to the exact send gives no sample; timeoutMs is used and any delayed
            // resend is dropped.
            resendTask = null;
        }
        // Rearmed for the new head of the window before the window is refilled.
        scheduleTimeout(t, timeout);

        fillWindow(t);
        return true;
    }

    /**
     * Fails any running transfer and also forgets unconfirmedPacks.
     */
    void onDisconnected() {
        PushFlashDataController t = currentTask;
        if (t != null) {
            notifyError(t, new IOException("disconnected"));
        }
        unconfirmedPacks.clear();
    }

    /**
     * Called for each command Conn sends. A module 20, command 1 instruction that is not this
     * task's own t.cmd ends the current task with InterruptedException.
     */
    void onCmdSent(@NonNull Cmd cmd) {
        PushFlashDataController t = currentTask;
        if (t == null) return;

        Pkt pkt = cmd.getBasePkt();
        if (pkt instanceof FunDoPkt) {
            FunDoPkt fundoPkt = (FunDoPkt) pkt;
            if (fundoPkt.getModule() == 20
                    && fundoPkt.getCommand() == 1) {
                if (cmd != t.cmd) {
                    Log.w(TAG, "interrupted by new require write flash data instruction");
                    notifyError(t, new InterruptedException("interrupted by new require write flash data instruction"));
                    return;
                }
            }
        }
    }

    private void cancelTask(@NonNull PushFlashDataController t) {
        cancel(t);
    }

    /**
     * Same teardown as notifyError, but reports onCancelled.
     */
    private void cancel(@NonNull PushFlashDataController t) {
        t.releaseResources();
        if (!isCurrent(t, false)) return;

        releaseTimeout();
        clearInFlight(false);
        currentTask = null;

        if (t.callback != null) {
            if (t.autoStart) {
                postMain(new Runnable() {
                    @Override
                    public void run() {
                        t.callback.onCancelled(t);
                    }
                });
            } else {
                postWorker(new Runnable() {
                    @Override
                    public void run() {
                        t.callback.onCancelled(t);
                    }
                });
            }
        }
    }

    /**
     * Callable from any thread; the cancellation itself runs on the worker looper.
     */
    void cancelFromCaller(@NonNull final PushFlashDataController t) {
        runOnWorker(new Runnable() {
            @Override
            public void run() {
                cancelTask(t);
            }
        });
    }

    /*
     * compress
     */

    void requireWrite(@NonNull final PushFlashDataController t, final Long offset, final Integer compressMode, final Integer compressBlockSize, final File dataFile, final int dataBlockSize) {
        // Sends the negotiation request and routes the reply to onRequireWriteResponse. With
        // dataFile set, compressed data is ready and its length is announced. With only
        // compressMode set, the temp file length is announced. With both null, the size is null.
        long originFileSize = t.tempFile.length();

        Long transmitSize = null;
        Integer compressBlockSize1 = null;
        if (dataFile != null) {
            // compress data ready
            compressBlockSize1 = compressBlockSize;
            transmitSize = dataFile.length();
        } else if (compressMode != null) {
            compressBlockSize1 = compressBlockSize != null ? compressBlockSize : 0;

            // Mode 1 needs a block size; with 0 it re-enters as mode 0. Any other mode is sent
            // with block size 0.
            if (compressMode == 1) {
                if (compressBlockSize1 == 0) {
                    requireWrite(t, offset, 0, compressBlockSize1, null, 0); // ignore compress
                    return;
                }
            } else {
                compressBlockSize1 = 0;
            }
            transmitSize = originFileSize;
        }

        Log.d(TAG, "requireWrite: category=" + t.offset + " version=" + t.chunkSize
                + " offset=" + offset
                + " compressMode=" + compressMode
                + " compressBlockSize=" + compressBlockSize1 + " transmitSize=" + transmitSize
                + " originFileSize=" + originFileSize);

        // send require write instruction
        final Integer finalCompressBlockSize = compressBlockSize1;

        // Stored so onCmdSent can recognise this task's own instruction among sent commands.
        t.cmd = FunDo.with(this)
                .requireWriteFlashData(t.offset, t.chunkSize, offset, compressMode, compressBlockSize1, transmitSize, null)
                .on(conn)
                .callbackOnMainThread(false)
                .enqueue(new Callback<FlashData.RequireWriteResponse>() {
                    @Override
                    public void onDone(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd sentCmd, @NonNull List<Pkt> recvPackets, @Nullable FlashData.RequireWriteResponse response) {
                        Log.v(TAG, "requireWrite: requireWriteFlashData onDone: " + response);
                        if (response == null) {
                            Log.w(TAG, "requireWrite: requireWriteFlashData: device invalid response");
                            notifyError(t, new Exception("requireWriteFlashData: invalid response from device"));
                            return;
                        }

                        onRequireWriteResponse(t, offset, compressMode, finalCompressBlockSize, dataFile, dataBlockSize, response);
                    }

                    @Override
                    public void onUnsupported(@NonNull BluetoothLeDevice device, @NonNull Conn conn, @NonNull Cmd sentCmd, @NonNull List<Pkt> recvPackets) {
                        Log.w(TAG, "requireWrite: requireWriteFlashData: onUnsupported");
                        notifyError(t, new UnsupportedOperationException("requireWriteFlashData: device unsupported"));
                    }

                    @Override
                    public void onFailure(@NonNull BluetoothLeDevice device, @Nullable Conn conn, @NonNull Cmd sentCmd, @NonNull Throwable e) {
                        Log.w(TAG, "requireWrite: requireWriteFlashData: onFailure: " + ParseUtils.describeThrowable(e));
                        notifyError(t, e);
                    }
                });
    }

    /**
     * Chooses the next step from the device reply: start the transfer, compress first, or ask
     * again with changed parameters.
     */
    private void onRequireWriteResponse(@NonNull PushFlashDataController t, final Long offset, Integer compressMode, Integer compressBlockSize, File dataFile, int dataBlockSize, FlashData.RequireWriteResponse response) {
        if (!checkCurrent(t)) return;

        Log.d(TAG, "requireWrite: RequireWriteResponse: category=" + response.category
                + " version=" + response.version + " success=" + response.success
                + " offset=" + response.offset
                + " compressMode=" + response.compressMode + " compressBlockSize=" + response.compressBlockSize
                + " windowSize=" + response.windowSize
        );

        // category must echo the t.offset sent in requireWrite; any other value fails the task.
        if (response.category != t.offset) {
            Log.w(TAG, "requireWrite: RequireWriteResponse: device response flashDataCategory " + response.category + " != require " + t.offset);
            notifyError(t, new Exception("invalid response from device"));
            return;
        }

        // device unsupported compress
        if (response.compressMode == null) {
            if (dataFile != null) {
                dataFile.delete();
            }
            // has compress request?
            if (compressMode == null) {
                // std
                if (response.success) {
                    // device allow device std file, send the temp file
                    startTransmit(t, offset, false, response.windowSize, t.tempFile);
                } else {
                    // not negotiate again?
                    if (offset != null) {
                        requireWrite(t, null, null, null, null, 0);
                    } else {
                        notifyError(t, new Exception("requireWriteFlashData: device response failure, cannot negotiate again."));
                    }
                }
            } else {
                // compress
                if (response.success) {
                    // device allow device std file, send the temp file
                    startTransmit(t, response.offset, false, response.windowSize, t.tempFile);
                } else {
                    // negotiate again
                    requireWrite(t, response.offset, null, compressBlockSize, null, 0);
                }
            }
            return;
        }


        boolean invalidResponse = false;
        Integer newCompressMode = compressMode;

        // Any field the device changed (mode, block size when the mode is non-zero, offset) is
        // adopted and leads to another request instead of a transfer.
        if (!response.compressMode.equals(compressMode)) {
            newCompressMode = response.compressMode;
            invalidResponse = true;
        }

        Integer newCompressBlockSize = compressBlockSize;
        if (response.compressMode != 0) {
            if (response.compressBlockSize == null && compressBlockSize != null
                    || response.compressBlockSize != null && !response.compressBlockSize.equals(compressBlockSize)) {
                newCompressBlockSize = response.compressBlockSize;
                invalidResponse = true;
            }
        }

        Long newOffset = offset;
        // device require start from another offset
        if (!response.offset.equals(offset)) {

            invalidResponse = true;
            newOffset = response.offset;

        }


        // the device accepted the requested parameters
        if (!invalidResponse) {
            if (response.success) {
                // Accepted with a block size: a compressed file of that block size is sent.
                // Otherwise one is produced first by startCompress, which re-enters requireWrite
                // with the result.
                if (newCompressBlockSize != null && newCompressBlockSize > 0) {
                    if (dataFile == null || dataBlockSize != newCompressBlockSize) {
                        // any ready compress data unavailable
                        if (dataFile != null) {
                            dataFile.delete();
                        }
                        // async compress data
                        startCompress(t, newOffset, newCompressMode, newCompressBlockSize);
                        return;
                    }
                    // same block size, the compress data ready, do transmit now
                    startTransmit(t, newOffset, true, response.windowSize, dataFile);
                } else {
                    // device std file
                    if (dataFile != null) {
                        dataFile.delete();
                    }
                    startTransmit(t, newOffset, true, response.windowSize, t.tempFile);
                }
                return;
            }

            // Refused as requested: compression falls back to mode 0, and a plain request falls
            // back to offset 0. A plain request at offset 0 ends in an error.
            if (newCompressMode != 0) {
                // fall back to std
                newCompressMode = 0;
                if (dataFile != null) {
                    dataFile.delete();
                    dataFile = null;
                }
            } else {
                if (newOffset == 0) {
                    Log.e(TAG, "requireWrite: RequireWriteResponse failure, cannot negotiate again!");
                    notifyError(t, new Exception("requireWriteFlashData: device response failure, cannot negotiate again."));
                    return;
                }
                newOffset = 0L;
            }
        }

        // negotiate again
        requireWrite(t, newOffset, newCompressMode, newCompressBlockSize, dataFile, dataBlockSize);
    }

    /**
     * Runs on BackgroundExecutor; CompressTask reports back through runOnWorker.
     */
    private void startCompress(@NonNull PushFlashDataController t, Long offset, Integer compressMode, Integer compressBlockSize) {
        // async compress data
        BackgroundExecutor.execute(new CompressTask(this, t, compressBlockSize, offset, compressMode));
    }

    /**
     * The compressed file is used only if strictly smaller than the temp file, renegotiating with
     * it and its block size. Otherwise, or on error, it is deleted and mode 0 is requested at the
     * same offset.
     */
    void onCompressDone(@NonNull PushFlashDataController t, Long offset, Integer compressMode, Integer compressBlockSize, File compressedFile, Throwable e) {
        if (!checkCurrent(t)) return;

        if (e == null) {
            long originSize = t.tempFile.length();
            long compressedSize = compressedFile.length();
            Log.v(TAG, "compress data end. originSize=" + originSize + " compressedSize=" + compressedSize);
            if (compressedSize < originSize) {
                // compressed data is smaller, require write with it
                requireWrite(t, offset, compressMode, compressBlockSize, compressedFile, compressBlockSize);
                return;
            }
            Log.d(TAG, "originSize=" + originSize + " <= compressedSize=" + compressedSize + " do not transmit compressed data");
        } else {
            Log.d(TAG, "compress data end. some error occur: " + ParseUtils.describeThrowable(e));
        }
        if (compressedFile != null) {
            compressedFile.delete();
        }
        // fall back to uncompressed data
        requireWrite(t, offset, 0, compressBlockSize, null, 0);
    }

    /**
     * Opens the chosen file and resets every per-transfer field before the first pack. A window
     * size from the device wins: above 0 enables sliding with that size, and 0 or less gives a
     * non-sliding window of 1. Without one, std selects sliding with t.sequence or DEFAULT_WINDOW;
     * otherwise the window is 1.
     */
    private void startTransmit(
            @NonNull PushFlashDataController t,
            Long offset,
            boolean std,
            Integer requireWindowSize, // windowSize == null ? std:slidingWindow
            File dataFile) {

        // maybe offset 0, but dataFile compressed
        t.dataFile = dataFile != t.tempFile ? dataFile : null;

        // new transmit
        try {
            t.channel = new FileInputStream(dataFile).getChannel();
        } catch (Throwable e) {
            notifyError(t, e);
            return;
        }

        // The offset applies only to the temp file; a compressed file is sent from its start.
        fileOffset = offset != null && dataFile == t.tempFile ? offset : 0;
        transmitSize = dataFile.length() - fileOffset;

        packSize = DEFAULT_PACK_SIZE;
        int maxPackSize = conn.getMaxTransferSize() - PACK_HEADER_SIZE;
        if (packSize < maxPackSize) {
            packSize = maxPackSize;
        }

        // Ceiling division: 1000 bytes at 155 per pack give (1000 + 154) / 155 = 7 packs.
        packTotal = (int) ((transmitSize + packSize - 1) / packSize);
        if (packTotal == 0) {
            packTotal = 1;
        }

        long originFileSize = t.tempFile.length();
        // Part of the temp file beyond t.totalSize, reported as the original size.
        long originSize = originFileSize - t.totalSize;
        Log.d(TAG, "originFileSize=" + originFileSize + " originSize=" + originSize + " transmitSize=" + transmitSize + " packSize=" + packSize + " packTotal=" + packTotal);

        notifyPrePush(t, originSize, transmitSize);

        // t.startTime, when set, becomes timeoutMs.
        timeoutMs = t.startTime != null ? t.startTime : DEFAULT_TIMEOUT;
        if (requireWindowSize != null) {
            slidingWindow = requireWindowSize > 0;
            windowSize = requireWindowSize;
            if (windowSize <= 0) {
                windowSize = 1;
            }
        } else {
            slidingWindow = std;
            windowSize = std ? t.sequence != null ? t.sequence : DEFAULT_WINDOW : 1;
        }

        packBuffer = ByteBuffer.allocate(packSize);

        nextPackIdx = 1;
        ackedPackIdx = 0;

        // Set to null without removal: a timer still posted from before then fails its identity
        // check in PushTimeoutTask.run.
        timeoutTask = null;
        smoothedRtt = 0;
        lossCount = 0;
        lastRetryIdx = 0;
        retryCount = 0;
        resendDelay = 0;
        resendTask = null;
        inFlightPacks.clear();

        sentPacks.clear();
        unconfirmedPacks.clear();

        // Progress 0 is reported before the first pack.
        notifyProgress(t, packTotal, 0, transmitSize, 0);

        //
        // fill window and send packet
        //
        fillWindow(t);
    }

    /**
     * One send of one pack. seq is matched against replies, packIdx is the pack's position in the
     * file, and sentAt stays 0 until the command is sent.
     */
    static class SentPack {
        Cmd cmd;
        private int seq;
        private int packTotal;
        private int packIdx;

        private long sentAt;

        private SentPack(Cmd cmd, int packTotal, int packIdx) {
            this.cmd = cmd;
            this.seq = ((FunDoPkt) cmd.getBasePkt()).getSeq();
            this.packTotal = packTotal;
            this.packIdx = packIdx;
        }
    }

    private void postWorkerDelayed(Runnable r, long delay) {
        if (r != null) {
            workerHandler.postDelayed(r, delay);
        }
    }

    /**
     * Runs inline when the delay is 0 or less and the caller is on the worker; otherwise posts
     * with the delay.
     */
    private void postWorkerDelayedNow(Runnable r, long delay) {
        if (r != null) {
            if (delay <= 0) {
                if (Looper.myLooper() == workerHandler.getLooper()) {
                    r.run();
                    return;
                }
            }
            workerHandler.postDelayed(r, delay);
        }
    }

    private void postWorker(Runnable r) {
        if (r != null) {
            workerHandler.post(r);
        }
    }

    private void removeWorkerCallback(Runnable r) {
        if (r != null) {
            workerHandler.removeCallbacks(r);
        }
    }

    private void postMainDelayedNow(Runnable r, long delay) {
        if (r != null) {
            if (delay <= 0) {
                if (Looper.myLooper() == mainHandler.getLooper()) {
                    r.run();
                    return;
                }
            }
            mainHandler.postDelayed(r, delay);
        }
    }

    private void postMainDelayed(Runnable r, long delay) {
        if (r != null) {
            mainHandler.postDelayed(r, delay);
        }
    }

    private void postMain(Runnable r) {
        if (r != null) {
            mainHandler.post(r);
        }
    }

    private void removeMainCallback(Runnable r) {
        if (r != null) {
            mainHandler.removeCallbacks(r);
        }
    }

    /**
     * Returns the controller at once; preparation continues on the worker and a background thread,
     * and the outcome arrives through the callback.
     */
    PushFlashDataController startPush(final int offset, final int version, final InputStream inputStream,
                                      final boolean autoCloseStream, final long originSize, final Integer sequence,
                                      final Long startTime, final PushFlashDataCallback callback, final boolean autoStart) throws IllegalStateException {
        final PushFlashDataController t = new PushFlashDataController(this, offset, version, originSize, sequence, startTime, callback, autoStart);

        runOnWorker(new Runnable() {
            @Override
            public void run() {
                prepareFile(t, inputStream, autoCloseStream);
            }
        });
        return t;
    }

    private void prepareFile(@NonNull PushFlashDataController t, InputStream inputStream, boolean autoCloseStream) {
        // Only one transfer at a time. A second start is rejected and its stream closed if asked,
        // leaving the running task untouched.
        if (currentTask != null) {
            // The rejected task is not the current one, so it is told here, not by notifyError.
            IllegalStateException busy = new IllegalStateException("already an other pushFlashData task, please wait complete or cancel it.");
            if (t.callback != null) {
                Runnable report = () -> t.callback.onError(t, busy);
                if (t.autoStart) postMain(report); else postWorker(report);
            }
            if (inputStream != null && autoCloseStream) {
                try {
                    inputStream.close();
                } catch (Throwable ignored) {
                }
            }
            return;
        }

        // Claimed before the copy, so starts arriving in the meantime are rejected.
        currentTask = t;

        //
        // save stream to temp file
        //
        File cacheDir = conn.getContext().getCacheDir();
        // The copy runs off the worker; PrepareFileTask posts OnFileReady, OnInvalidOffset or
        // OnPrepareError back to it.
        BackgroundExecutor.execute(new PrepareFileTask(this, t, cacheDir, inputStream, autoCloseStream));
    }
}
