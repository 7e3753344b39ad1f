package com.valbelia.command;

/**
 * Receives what a watch sent: the command code, whether it succeeded, and the values it carried.
 */
public interface IReceiveListener {
    void onReceive(int command, boolean success, Object[] values);
}
