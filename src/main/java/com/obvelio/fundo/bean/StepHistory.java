/*
 * Holds one step-history record: a start time plus a list of per-hour items, each with walk steps
 * and optional run steps, calories and distance. Items are inner objects, and building one from an
 * hour copies the day from the enclosing record's time and replaces only the hour. The record's
 * time must therefore be set by a time-taking constructor before such items are created.
 */
package com.obvelio.fundo.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StepHistory extends HistoryData {

    @Nullable
    public Date time;

    /**
     * Starts empty rather than null, so callers can add items right after any constructor.
     */
    public List<Item> items = new ArrayList<>();

    public StepHistory() {
    }

    public StepHistory(@NonNull Date time) {
        this.time = time;
    }

    public StepHistory(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // Takes a 1-based month and shifts it to Calendar's 0-based field, e.g. month 3 is stored
        // as 2.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        time = calendar.getTime();
    }

    public class Item {
        @NonNull
        public Date time;

        @Nullable
        public Double distance;
        @Nullable
        public Double calories;

        /**
         * Leaves walkStep at 0 and the optional run steps, calories and distance null.
         */
        public Item(@NonNull Date time) {
            this.time = time;
        }
        public Item(int hour, long walkStep) {
            this(hour, walkStep, null, null, null);
        }

        /**
         * Reads the enclosing record's time, so that record must already have a time here.
         */
        public Item(int hour, long walkStep, @Nullable Long runStep, @Nullable Double calories, @Nullable Double distance) {
            Calendar calendar = Calendar.getInstance();
            // The item's hour is taken on the day of the enclosing history record
            calendar.setTime(StepHistory.this.time);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            this.time = calendar.getTime();
            this.walkStep = walkStep;
            this.runStep = runStep;
            this.calories = calories;
            this.distance = distance;
        }

        public long walkStep;
        @Nullable
        public Long runStep;
    }
}
