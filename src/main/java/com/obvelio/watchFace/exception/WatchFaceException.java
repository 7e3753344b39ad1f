/*
 * A second checked exception built the same way, forwarding message and cause to Exception without
 * keeping any state of its own.
 */
package com.obvelio.watchFace.exception;

public class WatchFaceException extends Exception {
    public WatchFaceException() {
        super();
    }

    public WatchFaceException(String message) {
        super(message);
    }

    public WatchFaceException(String message, Throwable cause) {
        super(message, cause);
    }

    public WatchFaceException(Throwable cause) {
        super(cause);
    }
}
