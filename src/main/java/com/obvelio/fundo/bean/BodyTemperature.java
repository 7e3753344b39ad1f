/*
 * Holds one temperature reading: a required timestamp, three optional temperature values and a
 * mode code, and renders them as one log-style line through toString.
 */
package com.obvelio.fundo.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

public class BodyTemperature {
    @NonNull
    public Date date;
    @Nullable
    public Double surfaceTemperature;
    @Nullable
    public Double bodyTemperature;
    @Nullable
    public Double ambientTemperature;
    /**
     * 0 = 手表手动测量, 最终结果
     * 1 = 手表自动测量, 最终结果
     * 2 = 手表手动测量, 中间数据
     * 3 = 手表自动测量, 中间数据
     */
    public int mode;

    /**
     * Shortcut for a reading that has only a body temperature: the double is boxed, and surface
     * and ambient stay null.
     */
    public BodyTemperature(@NonNull Date date, double bodyTemperature, int mode) {
        this(date, null, bodyTemperature, null, mode);
    }

    @Override
    @NonNull
    public String toString() {
        String s;
        // Picks the text prefix from mode; any value outside 0 to 3 gets the unknown label rather
        // than failing.
        switch (mode) {
            case 0:
                s = "manual measure final: ";
                break;
            case 1:
                s = "auto measure final: ";
                break;
            case 2:
                s = "manual measure interim: ";
                break;
            case 3:
                s = "auto measure interim: ";
                break;
            default:
                s = "unknown measure data: ";
        }

        // The date is joined straight onto the prefix with no space between them, and a null
        // temperature prints as "null".
        return date + s + bodyTemperature + " surface=" + surfaceTemperature + " ambient=" + ambientTemperature;
    }

    public BodyTemperature(@NonNull Date date, @Nullable Double surfaceTemperature, @Nullable Double bodyTemperature, @Nullable Double ambientTemperature, int mode) {
        this.date = date;
        this.surfaceTemperature = surfaceTemperature;
        this.bodyTemperature = bodyTemperature;
        this.ambientTemperature = ambientTemperature;
        this.mode = mode;
    }
}
