/*
 * Stand-in for the Ralmetro fast DFU library's progress callback (the library can't be had).
 */
package com.ralmetro.ble.gr.toolbox.app.libfastdfu;

public interface FastDfuProgressCallback {
    void onDfuStart();

    void onDfuProgress(int progress);

    void onDfuComplete();

    void onDfuErase(int progress);

    void onDfuError(int errno, String msg, Error e);
}
