/*
 * Keeps data listeners by tag and forwards host events to every registered one.
 */
package com.lorvevel.liblinker.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lorvevel.liblogger.Logger;

class HostDataListenerMgr {

    static final String TAG = "HostDataListenerMgr";
    private Logger logger = Logger.getInstance();
    private ConcurrentHashMap<String, HostDataListener> listeners = new ConcurrentHashMap<String, HostDataListener>();

    /**
     * Returns false for a null tag or listener and for a tag already in use. A tag must be removed
     * before it can be reused with another listener.
     */
    public boolean addListener(String tag, HostDataListener cb) {
        logger.debug(TAG, "addListener:" + tag);

        synchronized (this) {
            if (tag == null || cb == null) {
                return false;
            }

            if (listeners.containsKey(tag)) {
                return false;
            } else {
                this.listeners.put(tag, cb);
                return true;
            }
        }
    }

    public boolean removeListener(String tag) {
        logger.debug(TAG, "removeListener:" + tag);
        synchronized (this) {
            if (tag == null) {
                return false;
            }

            if (!listeners.containsKey(tag)) {
                return false;
            }

            listeners.remove(tag);
        }

        return true;
    }


    /**
     * Called from the Rx parsing thread. Unlike notifyScheduleTimeout, it iterates without the
     * manager lock; ConcurrentHashMap iteration stays valid while listeners are added or removed.
     */
    public void notifyDataReceived(byte[] data) {
        logger.debug(TAG, "onHostPacketReceived");
        logger.debug(TAG, data);
        for (Map.Entry<String, HostDataListener> entry : listeners.entrySet()) {
            entry.getValue().onDataReceived(data);
        }

    }

    public void notifyScheduleTimeout(TxScheduler.TxData data) {
        logger.debug(TAG, "onHostScheduleTimeout");

        // Holding the lock makes add and remove wait until every listener has returned.
        synchronized (this) {
            for (Map.Entry<String, HostDataListener> entry : listeners.entrySet()) {
                entry.getValue().onScheduleTimeout(data);
            }
        }

    }

}
