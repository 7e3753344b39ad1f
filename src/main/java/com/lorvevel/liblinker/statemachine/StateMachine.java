package com.lorvevel.liblinker.statemachine;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A hierarchical state machine on its own looper thread. A message goes to the current state, and
 * to its parents while they return false. A transition runs after the message: exit of the old
 * state, enter of the new one, and then the deferred messages go to the front of the queue.
 */
public class StateMachine {
    private final Handler handler;
    private final Map<State, State> parents = new HashMap<>();
    private final List<Message> deferred = new ArrayList<>();
    private volatile State current;
    private State destination;

    public StateMachine(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatch(msg);
            }
        };
    }

    public void addState(State state, State parent) {
        parents.put(state, parent);
    }

    public void setInitialState(State state) {
        current = state;
    }

    public void start() {
        handler.post(() -> current.enter());
    }

    public void sendMessage(int what) {
        handler.sendMessage(obtainMessage(what));
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public Message obtainMessage(int what) {
        return Message.obtain(handler, what);
    }

    /**
     * Keeps a copy of the message, handed to the next state after the next transition.
     */
    public void deferMessage(Message msg) {
        Message copy = obtainMessage(msg.what);
        copy.copyFrom(msg);
        deferred.add(copy);
    }

    public void transitionTo(State state) {
        destination = state;
    }

    public State getCurrentState() {
        return current;
    }

    protected void onHalting() {
    }

    private void dispatch(Message msg) {
        State state = current;
        while (state != null && !state.processMessage(msg)) {
            state = parents.get(state);
        }
        while (destination != null) {
            State next = destination;
            destination = null;
            current.exit();
            current = next;
            next.enter();
            for (int i = deferred.size() - 1; i >= 0; i--) {
                handler.sendMessageAtFrontOfQueue(deferred.get(i));
            }
            deferred.clear();
        }
    }
}
