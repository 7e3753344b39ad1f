/*
 * Singleton logger that writes each accepted message to Android's Log at once and, while at least
 * one printer is registered, also queues a LogEntry that a background WriterThread hands to every
 * printer. Adding the first printer starts the writer and removing the last one stops it. The
 * pending queue is concurrent and the printer list is guarded by locking on it, so any thread can
 * log while the writer drains.
 */
package com.lorvevel.liblogger;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorvevel.libutils.ByteUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Logger {
    static final String TAG = "VendorLogger";
    private static Logger instance = new Logger();
    /**
     * Volatile because the writer thread reads both in its loop while other threads change them.
     */
    private volatile boolean running = false;
    private volatile WriterThread writer;

    /**
     * Messages pass when this threshold is at or below their level; setLevel stores any int, so 6
     * silences every level method since 6 <= 5 is false.
     */
    private int level = LEVEL_ERROR;
    private ArrayList<com.lorvevel.liblogger.printer.Printer> printers;
    private ConcurrentLinkedQueue<LogEntry> pending;

    public static final int LEVEL_VERBOSE = 1;
    public static final int LEVEL_DEBUG = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_WARN = 4;
    public static final int LEVEL_ERROR = 5;

    private Logger(){
        printers = new ArrayList<>();
        pending = new ConcurrentLinkedQueue<>();
    }
    public static Logger getInstance(){return instance;}

    public void debug(@NonNull String tag, @NonNull String msg){
        if(level <= LEVEL_DEBUG){
            Log.d(tag, msg);
            addEntry(LEVEL_DEBUG, tag, msg);
        }
    }

    public void verbose(@NonNull String tag, @NonNull String msg){
        if(level <= LEVEL_VERBOSE){
            Log.v(tag, msg);
            addEntry(LEVEL_VERBOSE, tag, msg);
        }
    }

    public void info(@NonNull String tag, @NonNull String msg){
        if(level <= LEVEL_INFO){
            Log.i(tag, msg);
            addEntry(LEVEL_INFO, tag, msg);
        }

    }

    public void warn(@NonNull String tag, @NonNull String msg){
        if(level <= LEVEL_WARN){
            Log.w(tag, msg);
            addEntry(LEVEL_WARN, tag, msg);
        }
    }

    public void error(@NonNull String tag, @NonNull String msg){
        if(level <= LEVEL_ERROR){
            Log.e(tag, msg);
            addEntry(LEVEL_ERROR, tag, msg);
        }

    }

    public void debug(@NonNull String tag, @NonNull byte[] msg){
        if(level <= LEVEL_DEBUG){
            debug(tag, ByteUtils.toSpacedHexString(msg));
        }
    }

    public void verbose(@NonNull String tag, @NonNull byte[] msg){
        if(level <= LEVEL_VERBOSE){
            verbose(tag, ByteUtils.toSpacedHexString(msg));
        }

    }

    public void info(@NonNull String tag, @NonNull byte[] msg){
        if(level <= LEVEL_INFO){
            info(tag, ByteUtils.toSpacedHexString(msg));
        }

    }

    public void warn(@NonNull String tag, @NonNull byte[] msg){
        if(level <= LEVEL_WARN){
            warn(tag, ByteUtils.toSpacedHexString(msg));
        }
    }

    public void error(@NonNull String tag, @NonNull byte[] msg){
        if(level <= LEVEL_ERROR){
            error(tag, ByteUtils.toSpacedHexString(msg));
        }
    }



    void stopWriter(){
        running = false;
    }

    /**
     * Asks the old writer to stop and waits up to a second, then drops entries it left behind and
     * starts a fresh thread.
     */
    void startWriter(){
        try {
            if (writer != null){
                running = false;
                writer.join(1000);
            }
            clearPending();
            running = true;
            writer = new WriterThread();
            writer.start();
        }
        catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }

    }

    /**
     * These skip the level check and Android Log, and only queue entries for the printers.
     */
    public void enqueueText(String from, String tag, String msg){
        addTextEntry(from, tag, msg);
    }

    public void enqueueBinary(String from, String tag, byte[] data){
        addBinaryEntry(from, tag, data);
    }

    // Drains pending entries to all registered printers while running.
    class WriterThread extends Thread{
        @Override
        public void run(){
            // The writer == this test lets a replaced thread end even after startWriter has set
            // running back to true; an empty queue is polled every 1 ms.
            while (running && writer == this){
                if(pending.isEmpty()){
                    SystemClock.sleep(1);
                }
                else {
                    while (running && writer == this){
                        if(pending.isEmpty()){break;}

                        LogEntry e = pending.poll();
                        // clearPending on another thread can empty the queue between isEmpty and
                        // poll, so a null is skipped.
                        if(e == null){continue;}
                        synchronized (printers){
                            for(com.lorvevel.liblogger.printer.Printer p:printers){
                                p.print(e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Printers are keyed by getFileName; one whose name equals a registered printer's is ignored.
     */
    public void addPrinter(com.lorvevel.liblogger.printer.Printer printer){
        String name = printer.getFileName();
        synchronized (printers){
            for(com.lorvevel.liblogger.printer.Printer p:printers){
                if(TextUtils.equals(p.getFileName(), name)){
                    Log.d(TAG, "addPrinter: " + name + " is existed");
                    return;
                }
            }

            // Starting the writer before adding means its clearPending runs while the list is
            // empty.
            if(printers.isEmpty()){
                startWriter();
            }
            printers.add(printer);
        }
    }

    /**
     * Waits through up to 11 one-millisecond sleeps for pending to drain so the closing printer
     * gets earlier entries, then proceeds anyway.
     */
    public void removePrinter(String name){
        int retry =0;
        while (true){
            if(pending.isEmpty()){
                break;
            }
            else{
                SystemClock.sleep(1);
                retry++;
                if(retry > 10){
                    break;
                }
            }
        }

        synchronized (printers){
            for(com.lorvevel.liblogger.printer.Printer p:printers){
                if(TextUtils.equals(p.getFileName(), name)){
                    p.close();
                    // Breaking right after the remove stops the for-each from touching the changed
                    // list, which would throw ConcurrentModificationException.
                    printers.remove(p);
                    break;
                }
            }

            if(printers.isEmpty()){
                stopWriter();
            }
        }

    }

    public void clearPending(){
        pending.clear();
    }


    public void setLevel(int l){
        level = l ;
    }



    public void addEntry(int level, String tag, String msg){
        // Nothing is queued while no printer is registered, so entries do not build up when no
        // writer runs.
        if(printers.isEmpty()){return;}
        pending.add(new LogEntry(level, tag, msg));
    }
    public void addTextEntry(String from, String tag, String msg){
        if(printers.isEmpty()){return;}
        pending.add(new LogEntry(from, tag,  msg));
    }
    public void addBinaryEntry(String from, String tag, byte[] data){
        if(printers.isEmpty()){return;}
        pending.add(new LogEntry(from, tag,  data));
    }

}
