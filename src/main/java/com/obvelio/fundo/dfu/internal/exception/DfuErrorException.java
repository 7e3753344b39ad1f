package com.obvelio.fundo.dfu.internal.exception;

/**
 * An update step failed; the error code is reported to the progress listeners.
 */
public class DfuErrorException extends Exception {
    private final int errorCode;

    public DfuErrorException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
