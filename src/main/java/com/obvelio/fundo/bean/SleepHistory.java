/*
 * Holds one sleep record: an optional time and a public list of items, each with a mode, a time
 * and a begin/end range that can be changed later.
 */
package com.obvelio.fundo.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepHistory extends HistoryData {
    @Nullable
    public Date time;
    public List<Item> items = new ArrayList<>();

    public SleepHistory() {
    }

    public SleepHistory(@Nullable Date time) {
        this.time = time;
    }

    /**
     * Non-static, so new items need an enclosing SleepHistory, as in history.new Item(mode, time).
     */
    public class Item {
        public int mode;
        @NonNull
        public Date time;
        // beginTime 和 endTime 的初始值都是 time
        @Nullable
        public Date beginTime;
        @Nullable
        public Date endTime;

        public Item(int mode, @NonNull Date time) {
            this.mode = mode;
            this.time = time;
            // Both setters receive the same Date object, so changing it in place through setTime
            // also changes time and endTime.
            setBegin(time);
            setEnd(time);
        }

        public void setBegin(@Nullable Date beginTime) {
            this.beginTime = beginTime;
        }

        public void setEnd(@Nullable Date endTime) {
            this.endTime = endTime;
        }
    }
}
