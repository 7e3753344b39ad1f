/*
 * Stand-in for the Ralmetro fast DFU library's uploader (the library can't be had): the transfer
 * of ImageUpload on the fast DFU service; the watch erases its flash when the size arrives.
 */
package com.ralmetro.ble.gr.toolbox.app.libfastdfu;

import com.ralmetro.ble.gr.toolbox.app.libfastdfu.task.FastDfuProfile;

public class FastDfu extends ImageUpload {
    private FastDfuProgressCallback listener;

    public FastDfu() {
        super(FastDfuProfile.FAST_DFU_SERVICE_UUID, FastDfuProfile.FAST_DFU_CMD_CHARAC_UUID, FastDfuProfile.FAST_DFU_DAT_CHARAC_UUID);
    }

    public void setListener(FastDfuProgressCallback listener) {
        this.listener = listener;
    }

    @Override
    void started() {
        listener.onDfuStart();
        listener.onDfuErase(100);
    }

    @Override
    void progress(int percent) {
        listener.onDfuProgress(percent);
    }

    @Override
    void completed() {
        listener.onDfuComplete();
    }

    @Override
    void failed(String message) {
        listener.onDfuError(-1, message, new Error(message));
    }
}
