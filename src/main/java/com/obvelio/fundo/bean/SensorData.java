/*
 * Holds one batch of three-axis acceleration samples and the time they start from.
 */
package com.obvelio.fundo.bean;

import java.util.List;

/**
 * Acceleration samples the watch streamed from a start time.
 */
public class SensorData {
    public final long startTime;
    /**
     * Stays null until a caller assigns the samples.
     */
    public List<GSensor> gSensors;

    public SensorData(long startTime) {
        this.startTime = startTime;
    }

    /**
     * An inner class, so each sample is created through a SensorData instance.
     */
    public class GSensor {
        public final short x;
        public final short y;
        public final short z;

        public GSensor(short x, short y, short z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
