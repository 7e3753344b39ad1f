/*
 * Contract for log sinks: open with a string config map, then print entries, then close.
 */
package com.lorvevel.liblogger.printer;

import com.lorvevel.liblogger.LogEntry;

import java.util.HashMap;

public interface Printer {
    void print(LogEntry entry);
    String getFileName();
    void close();
    boolean open(HashMap<String, String> config);
}
