package com.valbelia.bluetooth.callback;

/**
 * Where the app wants the SDK's log lines, besides the console and log files.
 */
public interface ILogger {
    void print(int priority, String tag, String message);
}
