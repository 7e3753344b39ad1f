/*
 * Collects timed heart-rate samples in a public list that starts empty.
 */
package com.obvelio.fundo.bean;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HeartRateHistory extends HistoryData {
    public List<Item> items = new ArrayList<>();

    /**
     * Non-static, so each Item must be created from a HeartRateHistory instance.
     */
    public class Item {
        public int heartRate;
        @NonNull
        public Date time;

        public Item(int heartRate, @NonNull Date time) {
            this.heartRate = heartRate;
            this.time = time;
        }
    }
}
