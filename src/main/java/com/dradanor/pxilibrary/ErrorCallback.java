/*
 * Single-method error callback; BleStateHandler implements it and passes itself to
 * PxiBleOTAexecuter.
 */
package com.dradanor.pxilibrary;

public interface ErrorCallback {
    void OnError();
}
