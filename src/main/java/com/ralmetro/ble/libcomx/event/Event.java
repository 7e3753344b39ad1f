package com.ralmetro.ble.libcomx.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An event an owner posts; each posted value goes to the listeners added at that moment.
 */
public class Event<T> {
    public interface Listener<T> {
        void onEvent(Event<T> event, T data);
    }

    private final Object owner;
    private final int id;
    private final CopyOnWriteArrayList<Listener<T>> listeners = new CopyOnWriteArrayList<>();

    public Event(Object owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    public void addListener(Listener<T> listener) {
        listeners.addIfAbsent(listener);
    }

    public void postEvent(T data) {
        for (Listener<T> listener : listeners) {
            listener.onEvent(this, data);
        }
    }
}
