/*
 * Holds one log record: a level, tag and timestamp plus either a text message or a byte array,
 * with type telling which of the two is set.
 */
package com.lorvevel.liblogger;

import java.util.Calendar;
import java.util.Date;

public class LogEntry {
    public enum ContentType{
        TEXT,
        BINARY
    }

    private int level;
    private String tag;
    private Date timestamp;
    private String source;
    private ContentType type = ContentType.TEXT;

    private String message;
    private byte[] data;

    public int getLevel() {
        return level;
    }

    public ContentType getType(){return type;}


    public byte[] getData(){return data;}

    public String getTag() {
        return tag;
    }

    public String getSource() {
        return source;
    }


    public String getMessage() {
        return message;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Used by Logger.addEntry; source stays null and type keeps its TEXT default.
     */
    public LogEntry(int level, String tag, String message){
        timestamp = Calendar.getInstance().getTime();
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    /**
     * The two source-based constructors leave level at 0, below every LEVEL_ constant in Logger.
     */
    public LogEntry(String from, String tag, String message){
        source = from;
        timestamp = Calendar.getInstance().getTime();
        type = ContentType.TEXT;
        this.tag = tag;
        this.message = message;
    }


    /**
     * Keeps the caller's array as given, without copying, so later changes to it show in this
     * entry.
     */
    public LogEntry(String from, String tag, byte[] data){
        source = from;
        timestamp = Calendar.getInstance().getTime();
        type = ContentType.BINARY;
        this.tag = tag;
        this.data = data;
    }
}
