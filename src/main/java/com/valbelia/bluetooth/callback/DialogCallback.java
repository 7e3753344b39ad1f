package com.valbelia.bluetooth.callback;

/**
 * Once told whether a scan was in progress; kept for the deprecated setDilog, which no longer
 * calls it.
 */
public interface DialogCallback {
}
