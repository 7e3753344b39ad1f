package com.ralmetro.ble.libcomx;

/**
 * Where the Ralmetro libraries send their log lines.
 */
public interface ILogger {
    void v(String tag, String text);

    void d(String tag, String text);

    void i(String tag, String text);

    void w(String tag, String text);

    void e(String tag, String text);

    void e(String tag, String text, Throwable e);
}
