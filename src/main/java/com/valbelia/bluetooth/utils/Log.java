/*
 * Every level method funnels into print, which reads a singleton made on the first getInstance
 * call: its console flag, its log files and its ILogger set. Before that call, lines reach
 * Android's log only. Each line gets a timestamp and a level letter and is appended to each file,
 * opened fresh every time.
 */
package com.valbelia.bluetooth.utils;

import android.content.Context;

import com.valbelia.bluetooth.callback.ILogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's log: each line goes to Android's log (unless the app turned the console off), to the
 * log files the app added and to its loggers.
 */
public class Log {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile Log instance;
    /**
     * Indexed by Android priority: VERBOSE (2) maps to "V", and so on up to ASSERT (7), which maps
     * to "A".
     */
    private static final String[] LEVELS = {"", "", "V", "D", "I", "W", "E", "A"};

    private final File defaultFile;
    private volatile boolean console = true;
    /**
     * Copy-on-write sets let print iterate while other threads add or remove entries, and adding
     * the same file or logger twice changes nothing.
     */
    private final Set<File> files = new CopyOnWriteArraySet<>();
    private final Set<ILogger> loggers = new CopyOnWriteArraySet<>();

    private Log(Context context) {
        defaultFile = new File(context.getFilesDir(), "log/valbelia.log");
    }

    public static Log getInstance(Context context) {
        if (instance == null) {
            synchronized (Log.class) {
                if (instance == null) {
                    // Built from the application context; only its files directory is used, for
                    // the default log file.
                    instance = new Log(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public static void print(int priority, String tag, String msg) {
        Log log = instance;
        if (log == null || log.console) {
            android.util.Log.println(priority, tag, msg);
        }
        if (log == null) {
            return;
        }
        for (ILogger logger : log.loggers) {
            logger.print(priority, tag, msg);
        }
        // A new SimpleDateFormat is made for each line because that class is not thread-safe. The
        // priority is clamped to the table, so 9 gives "A" and -1 gives "".
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(new Date()) + " "
                + LEVELS[Math.max(0, Math.min(priority, LEVELS.length - 1))] + "/" + tag + ": " + msg + "\n";
        for (File file : log.files) {
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(line);
            } catch (IOException e) {
                // Reported straight to Android's log rather than through print, so a failing file
                // cannot make print call itself.
                android.util.Log.w("Log", "cannot write " + file + ": " + e);
            }
        }
    }

    private static void print(int priority, String tag, String msg, Throwable tr) {
        // The stack trace follows the message on its own lines, then takes the same path as a
        // plain message.
        print(priority, tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    public static void v(String tag, String msg) {
        print(android.util.Log.VERBOSE, tag, msg);
    }

    public static void v(String tag, String msg, Throwable tr) {
        print(android.util.Log.VERBOSE, tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        print(android.util.Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        print(android.util.Log.DEBUG, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        print(android.util.Log.INFO, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(android.util.Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        print(android.util.Log.ERROR, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        print(android.util.Log.WARN, tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        print(android.util.Log.WARN, tag, msg, tr);
    }

    public void setLogToConsole(boolean console) {
        this.console = console;
    }

    /** Turns the SDK's own log file (in the app's files) on or off. */
    public boolean setLogToDefaultFile(boolean on) {
        // Returns false when the default file was not in the set, was already in it, or its folder
        // could not be made.
        if (!on) {
            return removeLogFile(defaultFile);
        }
        try {
            return addLogFile(defaultFile);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean addLogFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        return files.add(file);
    }

    public boolean removeLogFile(File file) {
        return files.remove(file);
    }

    public void removeLogFiles() {
        files.clear();
    }

    public boolean addLogger(ILogger logger) {
        return loggers.add(logger);
    }

    public boolean removeLogger(ILogger logger) {
        return loggers.remove(logger);
    }

    public void removeLoggers() {
        loggers.clear();
    }
}
