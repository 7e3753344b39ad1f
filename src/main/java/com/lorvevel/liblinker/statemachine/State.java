package com.lorvevel.liblinker.statemachine;

import android.os.Message;

/**
 * Every state in LorvevelStateMachine returns true from processMessage, whatever message it gets.
 */
public interface State {
    boolean ENABLED = true;
    boolean DISABLED = false;
    void enter();
    void exit();
    boolean processMessage(Message msg);
    String getName();
}
