package com.obvelio.fundo.bean;

/**
 * When the watch measures on its own: on or off, a daily window and an interval in minutes.
 */
public class BodyTemperatureMonitoring {
    public boolean enable;
    public int beginHour;
    public int beginMinute;
    public int endHour;
    public int endMinute;
    public int interval;

    public BodyTemperatureMonitoring(boolean enable, int beginHour, int beginMinute, int endHour, int endMinute, int interval) {
        this.enable = enable;
        this.beginHour = beginHour;
        this.beginMinute = beginMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.interval = interval;
    }
}
