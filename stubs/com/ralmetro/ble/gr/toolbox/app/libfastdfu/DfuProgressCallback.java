/*
 * Stand-in for the Ralmetro DFU library's progress callback (the library can't be had).
 */
package com.ralmetro.ble.gr.toolbox.app.libfastdfu;

public interface DfuProgressCallback {
    void onDfuStart();

    void onDfuProgress(int progress);

    void onDfuComplete();

    void onDfuError(String error, Error throwable);
}
