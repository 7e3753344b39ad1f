/*
 * Checked exception that callers must catch or declare; its four constructors pass an optional
 * message and cause unchanged to Exception.
 */
package com.obvelio.watchFace.exception;

public class WatchFaceDataException extends Exception {
    public WatchFaceDataException() {
        super();
    }

    public WatchFaceDataException(String message) {
        super(message);
    }

    public WatchFaceDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public WatchFaceDataException(Throwable cause) {
        super(cause);
    }
}
