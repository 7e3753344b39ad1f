package com.obvelio.fundo.dfu.internal.exception;

import java.util.Arrays;

/**
 * The watch answered a request with something that is not its reply.
 */
public class InvalidResponseException extends Exception {
    public InvalidResponseException(String message, byte[] response, byte[] request) {
        super(message + " (response: " + Arrays.toString(response) + ", request: " + Arrays.toString(request) + ")");
    }

    public InvalidResponseException(String message, byte[] response, int opCode) {
        super(message + " (response: " + Arrays.toString(response) + ", op code: " + opCode + ")");
    }
}
