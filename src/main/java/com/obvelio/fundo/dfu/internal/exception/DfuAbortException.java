package com.obvelio.fundo.dfu.internal.exception;

/**
 * The user aborted the update (DfuServiceController.abort).
 */
public class DfuAbortException extends Exception {
    public DfuAbortException() {
        super("DFU aborted");
    }
}
