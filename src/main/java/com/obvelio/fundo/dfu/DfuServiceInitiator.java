/*
 * Collects the settings of one firmware update through chained setters and, on start, copies them
 * all into an Intent for the given DfuBaseService subclass. Nothing leaves this object before
 * start, so a setter called afterwards has no effect on an update already started. start returns a
 * new DfuServiceController built from the context alone.
 */
package com.obvelio.fundo.dfu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Starts a firmware update of one watch in a DfuBaseService and gives the controller that
 * pauses, resumes or aborts it.
 */
public class DfuServiceInitiator {
    private final String deviceAddress;
    private String deviceName;
    private boolean keepBond;
    private boolean foreground;
    private Uri fileUri;
    private String filePath;

    /**
     * The address is fixed for the life of the initiator; the other settings stay null or false
     * until set.
     */
    public DfuServiceInitiator(@NonNull String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public DfuServiceInitiator setDeviceName(@Nullable String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public DfuServiceInitiator setKeepBond(boolean keepBond) {
        this.keepBond = keepBond;
        return this;
    }

    public DfuServiceInitiator setForeground(boolean foreground) {
        this.foreground = foreground;
        return this;
    }

    /**
     * Both the content Uri and the file path are kept and sent as extras; either may be null.
     */
    public DfuServiceInitiator setZip(@Nullable Uri uri, @Nullable String path) {
        this.fileUri = uri;
        this.filePath = path;
        return this;
    }

    public DfuServiceController start(@NonNull Context context, @NonNull Class<? extends DfuBaseService> service) {
        Intent intent = new Intent(context, service);
        intent.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, deviceAddress);
        intent.putExtra(DfuBaseService.EXTRA_DEVICE_NAME, deviceName);
        intent.putExtra(DfuBaseService.EXTRA_KEEP_BOND, keepBond);
        intent.putExtra(DfuBaseService.EXTRA_FOREGROUND, foreground);
        intent.putExtra(DfuBaseService.EXTRA_FILE_URI, fileUri);
        intent.putExtra(DfuBaseService.EXTRA_FILE_PATH, filePath);
        // Every extra is written even when null or false.
        context.startService(intent);
        return new DfuServiceController(context);
    }
}
