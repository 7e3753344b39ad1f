/*
 * Stand-in for the Ralmetro DFU library's uploader (the library can't be had): the transfer of
 * ImageUpload on the DFU service.
 */
package com.ralmetro.ble.gr.toolbox.app.libfastdfu;

import com.ralmetro.ble.gr.libdfu.define.DfuUuid;

public class EasyDfu2 extends ImageUpload {
    private DfuProgressCallback listener;

    public EasyDfu2() {
        super(DfuUuid.DFU_SERVICE_UUID, DfuUuid.DFU_CONTROL_CHARACTERISTIC_UUID, DfuUuid.DFU_WRITE_CHARACTERISTIC_UUID);
    }

    public void setListener(DfuProgressCallback listener) {
        this.listener = listener;
    }

    @Override
    void started() {
        listener.onDfuStart();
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
        listener.onDfuError(message, new Error(message));
    }
}
