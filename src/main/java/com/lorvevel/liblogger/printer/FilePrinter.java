/*
 * Writes log entries to a file on external storage. open picks the file name from the config map,
 * creates the directory and file as needed, and keeps an appending stream. print writes text
 * entries as timestamped lines and binary payloads as raw bytes, and close releases the stream.
 * open must succeed before print, because both write helpers use the stream it sets up. Failures
 * are logged under TAG rather than thrown.
 */
package com.lorvevel.liblogger.printer;

import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lorvevel.liblogger.LogEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class FilePrinter implements Printer {
    static final String TAG = "FilePrinter";

    FileOutputStream stream;
    File file;
    String fileName;
    /**
     * True when open built the name itself; false when the config supplied it, which makes print
     * keep only entries whose source matches.
     */
    boolean autoNamed;

    public FilePrinter() {
    }

    @Override
    public void print(@NonNull LogEntry entry) {
        // When the name came from config, only entries whose source is that name are written.
        // Auto-named printers accept every entry.
        if(!autoNamed) {
            if(!this.fileName.equals(entry.getSource())) {
                return;
            }
        }
        switch(entry.getType()) {
            case TEXT:
                // Each text line is the timestamp (year, month, day, an underscore, then
                // hours:minutes:seconds.millis), followed by "--", the tag, ":", the message and a
                // newline.
                String text = new SimpleDateFormat("yyyyMMdd_HH:mm:ss.SSS")
                        .format(entry.getTimestamp()) + "--" + entry.getTag() + ":" + entry.getMessage() + "\n";
                writeText(text);

                break;
            case BINARY:
                byte[] data = entry.getData();
                writeBytes(data);
                break;
            default:
                break;
        }
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void close() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch(Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    @Override
    public boolean open(@NonNull HashMap<String, String> config) {
        boolean result = false;
        // The leading underscore lets this be appended straight after the name prefix, and
        // second-level precision separates files from opens made in different seconds.
        String timestamp = new SimpleDateFormat("_yyyyMMdd_HHmmss")
                .format(Calendar.getInstance().getTime());
        String dirPath = Environment.getExternalStorageDirectory() +
                File.separator + "Lorvevel" + File.separator + "AB155x";
        String fileName;
        if(config.get("file_name") != null) {
            fileName = config.get("file_name");
            autoNamed = false;
        } else {
            if(config.get("device_name") != null) {
                fileName = "LorvevelLog_" + config.get("device_name") + timestamp + ".txt";
                autoNamed = true;
            } else {
                fileName = "LorvevelLog" + timestamp + ".txt";
                autoNamed = true;
            }
        }

        try {
            File dir = new File(dirPath);
            if(!dir.exists()) {
                dir.mkdirs();
            }
            file = new File(dirPath, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append mode keeps existing content, so reopening with the same configured name adds
            // to the same file.
            stream = new FileOutputStream(file, true);
            // The field is assigned only after the stream opens, so a failed open leaves it as it
            // was.
            this.fileName = fileName;
            result = true;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
        return result;
    }

    void writeBytes(byte[] data) {
        try {
            stream.write(data);
        } catch(Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }

    void writeText(String text) {
        try {
            // getBytes() uses the platform default charset.
            stream.write(text.getBytes());
        } catch(Exception ex) {
            Log.e(TAG, ex.getMessage());
        }
    }
}
