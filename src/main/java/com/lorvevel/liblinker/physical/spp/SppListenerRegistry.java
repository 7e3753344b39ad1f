/*
 * Holds the named SppListener objects that SppLink notifies, in one lazily created instance backed
 * by a ConcurrentHashMap. Each notify method calls the matching callback on every listener, on the
 * calling thread, while holding the registry monitor. A slow callback therefore delays every other
 * notification and any add or remove from another thread. Calls follow the map's iteration order,
 * not registration order.
 */
package com.lorvevel.liblinker.physical.spp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class SppListenerRegistry {

    private static SppListenerRegistry instance;
    private static Object instanceLock = new Object();

    private ConcurrentHashMap<String, SppListener> listeners = new ConcurrentHashMap<>();

    private SppListenerRegistry() {
    }

    /**
     * instanceLock makes concurrent first calls create a single instance.
     */
    public static SppListenerRegistry getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new SppListenerRegistry();
            }
        }
        return instance;
    }

    public void notifyConnected() {
        synchronized (this) {
            for (Map.Entry<String, SppListener> entry : listeners.entrySet()) {
                entry.getValue().onConnected();
            }
        }
    }

    public void notifyDisconnected() {
        synchronized (this) {
            for (Map.Entry<String, SppListener> entry : listeners.entrySet()) {
                entry.getValue().onDisconnected();
            }
        }
    }

    public void notifyReady() {
        synchronized (this) {
            for (Map.Entry<String, SppListener> entry : listeners.entrySet()) {
                entry.getValue().onReady();
            }
        }
    }

    public void notifyProfileConnected() {
        synchronized (this) {
            for (Map.Entry<String, SppListener> entry : listeners.entrySet()) {
                entry.getValue().onProfileConnected();
            }
        }
    }

    public void notifyCheckConnectable() {
        synchronized (this) {
            for (Map.Entry<String, SppListener> entry : listeners.entrySet()) {
                entry.getValue().onCheckConnectable();
            }
        }
    }

    /**
     * A null name or listener is ignored, and a name already present keeps its original listener,
     * so replacing a listener needs removeListener first.
     */
    public void addListener(String name, SppListener listener) {

        synchronized (this) {
            if (name == null || listener == null)
                return;

            if (listeners.containsKey(name))
                return;
            listeners.put(name, listener);
        }
    }

    /**
     * Null or unknown names do nothing.
     */
    public void removeListener(String name) {
        synchronized (this) {
            if (name == null)
                return;
            listeners.remove(name);
        }
    }

    /**
     * Called on the SppLink reader thread, and every listener receives the same array instance.
     */
    public void notifyData(byte[] data) {
        synchronized (this) {
            for (Map.Entry<String, SppListener> entry : listeners.entrySet()) {
                entry.getValue().onData(data);
            }
        }
    }

    /**
     * statusCode is passed through as given, for example SppStatusCodes.CONNECTION_ERROR, which is
     * 2002.
     */
    public void notifyError(int statusCode) {
        synchronized (this) {
            for (Map.Entry<String, SppListener> entry : listeners.entrySet()) {
                entry.getValue().onError(statusCode);
            }
        }
    }
}
