/*
 * Sends queued byte payloads to a host one at a time through TxCallback, choosing among three
 * priority queues with weights that grow for queues that keep being passed over. scheduleData
 * queues an item and calls process, which does nothing while an item is in flight. Otherwise it
 * picks the next item, sends it, and keeps Middle or High items in flight. Such an item is
 * released by unlockScheduler with a matching locker key, by a High item with the same key, by
 * clear, or by a 5000 ms Timer. Low items are released right after sending, and while items remain
 * queued with none in flight, process re-posts itself on the main looper.
 */
package com.lorvevel.liblinker.host;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.liblinker.constant.Priority;
import com.lorvevel.liblogger.Logger;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TxScheduler {
    protected Context context;
    private final String TAG = "LorvevelTxScheduler";
    protected Logger logger = Logger.getInstance();

    /**
     * Replaced by a fresh Timer for every Middle or High send, so each in-flight item has its own
     * timer thread.
     */
    Timer timer;
    /**
     * The single in-flight item, read and written only under lock; while non-null, process sends
     * nothing new.
     */
    TxData currentTxData;
    private ConcurrentLinkedQueue<TxData> highQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<TxData> middleQueue = new ConcurrentLinkedQueue<>();
    private ConcurrentLinkedQueue<TxData> lowQueue = new ConcurrentLinkedQueue<>();
    private final int timeoutMs = 5000;
    final int highWeightBase = 10;
    final int middleWeightBase = 5;
    final int lowWeightBase = 1;
    /**
     * Current weights start at the bases and are reset to the same values (10, 5, 1) whenever
     * their queue is picked.
     */
    private int weightHigh = highWeightBase;
    private int weightMiddle = middleWeightBase;
    private int weightLow = lowWeightBase;
    TxCallback callback;
    Object lock = new Object();

    /**
     *
     * @param context    The context for the TxScheduler.
     * @param txCallback Interface for sending data to the host device
     */
    public TxScheduler(Context context, TxCallback txCallback) {
        this.context = context;
        this.callback = txCallback;
    }

    private void process() {
        logger.debug(TAG, "process()");

        synchronized (lock) {

            if (currentTxData != null) {
                logger.debug(TAG, "mCurrentTxData != null");
                return;
            }

            logger.debug(TAG, "mWeightTxHigh = " + weightHigh);
            logger.debug(TAG, "mWeightTxMiddle = " + weightMiddle);
            logger.debug(TAG, "mWeightTxLow = " + weightLow);

            // Example with high and middle both kept non-empty and weights 10/5/1: each high pick
            // lifts middle by 1, so after six high picks middle is 11 and the seventh pick goes to
            // middle.
            if (!highQueue.isEmpty() && weightHigh >= weightMiddle && weightHigh >= weightLow) {
                logger.debug(TAG, "mTxQueueHigh");
                currentTxData = highQueue.poll();
                weightHigh = 10;
                increaseMiddleWeight();
                increaseLowWeight();
            } else if (!middleQueue.isEmpty() && (lowQueue.isEmpty() || (highQueue.isEmpty() || weightMiddle >= weightHigh) && weightMiddle >= weightLow)) {
                logger.debug(TAG, "mTxQueueMiddle");
                currentTxData = middleQueue.poll();
                // The raises run after the poll, so a queue emptied by that poll does not gain
                // weight.
                increaseHighWeight();
                weightMiddle = 5;
                increaseLowWeight();
            } else if (!lowQueue.isEmpty()) {
                logger.debug(TAG, "mTxQueueLow");
                currentTxData = lowQueue.poll();
                increaseHighWeight();
                increaseMiddleWeight();
                weightLow = 1;
            }

            if (currentTxData != null) {
                logger.debug(TAG, "mCurrentTxData lockerKey = " + currentTxData.getLockerKey());
                byte[] data = currentTxData.getData();

                if (data != null) {
                    callback.sendData(data);
                    // Low items get no timeout and no unlock; the next item can go out at once.
                    if (currentTxData.getPriority() == Priority.Low) {
                        currentTxData = null;
                    } else {
                        // Middle and High items hold the scheduler until unlocked, replaced,
                        // cleared or timed out.
                        startTimeout(timeoutMs);
                    }
                } else {
                    logger.debug(TAG, "txData is null");
                    // An item with no data is dropped without being sent and without touching the
                    // timer.
                    currentTxData = null;
                }
            } else {
                logger.debug(TAG, "TxQueue is empty");
            }

            // not idle stage between Data
            if (currentTxData == null && (!highQueue.isEmpty() || !middleQueue.isEmpty() || !lowQueue.isEmpty())) {
                logger.debug(TAG, "delay 5ms for next process()");
                // Needs a non-null context so a Handler can be built on its main looper.
                new Handler(context.getMainLooper())
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                process();
                            }
                        }, 1);
            }
        }
        logger.debug(TAG, "process done");
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * High gains 5 per skipped turn while middle and low gain 1, and only while the queue still
     * holds items.
     */
    void increaseHighWeight() {
        if (!highQueue.isEmpty()) {
            weightHigh += 5;
        }
    }

    void increaseMiddleWeight() {
        if (!middleQueue.isEmpty()) {
            weightMiddle += 1;
        }
    }

    void increaseLowWeight() {
        if (!lowQueue.isEmpty()) {
            weightLow += 1;
        }
    }

    /**
     * Cancels the timeout and clears the current TxData
     */
    public void clear() {
        logger.debug(TAG, "clear()");
        // Queues and weights are left as they are, and process is not called, so queued items wait
        // for the next scheduleData or unlockScheduler.
        synchronized (lock) {
            cancelTimer();
            currentTxData = null;
        }
    }

    /**
     * Adds a TxData object to the appropriate queue for sending.
     *
     * @param txData The TxData object to be sent.
     */
    public void scheduleData(TxData txData) {
        logger.debug(TAG, "scheduleData()");
        switch (txData.getPriority()) {
            case High: {
                // A new High item with the same locker key as the in-flight item drops that item
                // and its timeout, so process can send again; the dropped item gets no
                // onTxTimeout.
                highQueue.add(txData);
                synchronized (lock) {
                    if (currentTxData != null && currentTxData.getLockerKey().equals(txData.getLockerKey())) {
                        cancelTimer();
                        currentTxData = null;
                    }
                }
                break;
            }
            case Middle: {
                middleQueue.add(txData);
                break;
            }
            case Low: {
                lowQueue.add(txData);
                break;
            }
        }
        // Called for every priority; it returns at once if an item is still in flight.
        process();
    }

    /**
     * Cancels the timeout and process the next TxData in the queue.
     * - To unlock the scheduler if it's currently waiting for a response to specific keyword.
     * - To allow the scheduler to process the next request in the queue
     *
     * @param lockerKey The specific keyword that currently locks the scheduler.
     */
    public void unlockScheduler(String lockerKey) {
        logger.debug(TAG, "unlockScheduler()");

        synchronized (lock) {
            if (currentTxData == null) {
                logger.debug(TAG, "mCurrentTxData == null");
                return;
            }

            // A different key is ignored, so the item stays in flight until its key arrives, a
            // timeout or clear.
            if (currentTxData.getLockerKey().equals(lockerKey)) {
                logger.debug(TAG, "mCurrentTxData.priority: " + currentTxData.getPriority());
                logger.debug(TAG, "next");
                cancelTimer();
                currentTxData = null;
                // Called with lock still held; Java monitors are reentrant, so process can take
                // the same lock again.
                process();
            }
        }

    }

    private void startTimeout(int millis) {
        // Stops any earlier timer before the new one replaces the field.
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimeoutTask(), millis);
    }

    private class TimeoutTask extends TimerTask {
        /**
         * Captured when the task is built inside process, under lock, so it names the item just
         * sent.
         */
        private final TxData txData = currentTxData;

        @Override
        public void run() {
            logger.debug(TAG, "TimeoutTask()");
            synchronized (lock) {
                // A mismatch means the item was already released or replaced, so a stale timeout
                // does nothing.
                if (currentTxData != txData) {
                    return;
                }
            }
            // The callback runs without the lock, so the in-flight item is checked again
            // afterwards in case the callback or another thread changed it.
            callback.onTxTimeout(txData);
            synchronized (lock) {
                if (currentTxData != txData) {
                    return;
                }
                currentTxData = null;
            }
            // Runs on the Timer thread, not the main looper.
            process();
        }
    }

    public interface TxCallback {
        /**
         * Receives the raw bytes of each chosen item; called while the scheduler lock is held.
         */
        void sendData(byte[] sendData);

        void onTxTimeout(TxData txData);
    }

    public interface TxData {

        byte[] getData();

        Priority getPriority();

        /**
         * Get the lockerKey of the TxData.
         * LockerKey is a keyword that locks the TxScheduler,
         * ensuring that the current TxData remains active until the locker is unlocked.
         *
         * @return The lockerKey associated with the TxData.
         */
        String getLockerKey();
    }
}
