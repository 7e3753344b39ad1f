package com.lorvevel.liblinker.statemachine;

import android.os.Message;

/**
 * A state that handles nothing; its name is its class's simple name.
 */
public class StateBase implements State {
    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public boolean processMessage(Message msg) {
        return false;
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
