/*
 * Keeps state listeners by tag and passes each host lifecycle event to all of them. Each notify
 * method holds the manager's lock for the whole loop, so addListener and removeListener from
 * another thread wait until every callback returns. A callback on the same thread may still add or
 * remove listeners, because Java monitors are reentrant.
 */
package com.lorvevel.liblinker.host;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.lorvevel.liblogger.Logger;

class HostStateListenerMgr {

    static final String TAG = "HostStateListenerMgr";
    private Logger logger = Logger.getInstance();
    private ConcurrentHashMap<String, HostStateListener> listeners = new ConcurrentHashMap<String, HostStateListener>();

    /**
     * Refuses null arguments and duplicate tags by returning false; the listener for an existing
     * tag is never replaced.
     */
    public boolean addListener(String tag, HostStateListener cb) {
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

    /**
     * Returns false for a null or unknown tag, and true once the entry is gone.
     */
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
     * Called from GeneralHost's onDisconnected after the scheduler is cleared and before the Rx
     * thread stops.
     */
    public void notifyDisconnected() {
        logger.debug(TAG, "onHostDisconnected");
        synchronized (this) {
            for (Map.Entry<String, HostStateListener> entry : listeners.entrySet()) {
                entry.getValue().onDisconnected();
            }
        }

    }

    /**
     * The code is passed through unchanged; for example, 2002 when GeneralHost.connectBus fails.
     */
    public void notifyError(int errorCode) {
        logger.debug(TAG, "onHostError: " + errorCode);
        synchronized (this) {
            for (Map.Entry<String, HostStateListener> entry : listeners.entrySet()) {
                entry.getValue().onError(errorCode);
            }
        }

    }

    public void notifyInitialized() {
        logger.debug(TAG, "onHostInitialized");
        synchronized (this) {
            for (Map.Entry<String, HostStateListener> entry : listeners.entrySet()) {
                entry.getValue().onInitialized();
            }
        }

    }

    public void notifyWaitingConnectable() {
        logger.debug(TAG, "onHostWaitingConnectable");
        synchronized (this) {
            for (Map.Entry<String, HostStateListener> entry : listeners.entrySet()) {
                entry.getValue().onWaitingConnectable();
            }
        }

    }

    public void notifyConnected() {
        logger.debug(TAG, "onHostConnected");
        synchronized (this) {
            for (Map.Entry<String, HostStateListener> entry : listeners.entrySet()) {
                entry.getValue().onConnected();
            }
        }

    }


}
