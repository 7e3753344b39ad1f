/*
 * Receives log lines for a device address, with a level and message.
 */
package com.obvelio.fundo.dfu;

public interface DfuLogListener {
    void onLogEvent(String deviceAddress, int level, String message);
}
