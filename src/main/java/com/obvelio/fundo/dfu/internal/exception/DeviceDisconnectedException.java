package com.obvelio.fundo.dfu.internal.exception;

/**
 * The watch dropped the link while an update was running.
 */
public class DeviceDisconnectedException extends Exception {
    public DeviceDisconnectedException(String message) {
        super(message);
    }
}
