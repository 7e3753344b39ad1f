/*
 * Holds workout records: each Item has a type and a start time, optional summary figures and
 * counts, optional lists of per-sample details, and the raw packets it was built from.
 * addOriginData keeps packets in arrival order and reads three header values from the first packet
 * only; getCmd, getCmdKey and getCmdSeq return these values. The detail types are inner classes of
 * Item, so each must be created from an Item instance. Nearly every field is nullable, so any
 * figure may simply be absent.
 */
package com.obvelio.fundo.bean;

import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SportsHistory extends HistoryData {
    /**
     * Public and starts empty; callers add items to it directly.
     */
    public List<Item> items = new ArrayList<>();

    /**
     * Non-static, so each Item needs an enclosing SportsHistory instance.
     */
    public class Item {
        public int type;
        @NonNull
        public Date startTime;
        @Nullable
        public Date endTime;
        /**
         * Summary figures use boxed types, so null means absent, which is distinct from zero.
         */
        @Nullable
        public Long duration;

        @Nullable
        public Double distance;
        @Nullable
        public Double calories;

        @Nullable
        public Long steps;

        @Nullable
        public Double speedAvg;
        @Nullable
        public Double speedMax;
        @Nullable
        public Double speedMin;

        @Nullable
        public Long cadenceAvg;
        @Nullable
        public Long cadenceMax;
        @Nullable
        public Long cadenceMin;

        @Nullable
        public Double strideAvg;
        @Nullable
        public Double strideMax;
        @Nullable
        public Double strideMin;

        @Nullable
        public Long paceMin;
        @Nullable
        public Long paceMax;
        @Nullable
        public Long paceAvg;

        @Nullable
        public Double altitudeMax;
        @Nullable
        public Double altitudeMin;
        @Nullable
        public Double altitudeAvg;
        @Nullable
        public Double altitudeStart;
        @Nullable
        public Double altitudeEnd;

        @Nullable
        public Integer heartRateMin;
        @Nullable
        public Integer heartRateMax;
        @Nullable
        public Integer heartRateAvg;

        @Nullable
        public Long pauseCount;
        @Nullable
        public Long pauseDuration;

        /**
         * These counts are stored apart from the lists below, and nothing here ties a count to the
         * size of its list.
         */
        @Nullable
        public Long numOfStepsDetail;
        @Nullable
        public Long numOfGPS;
        @Nullable
        public Long numOfAltitude;
        @Nullable
        public Long numOfCadenceDetail;
        @Nullable
        public Long numOfSpeedDetail;
        @Nullable
        public Long numOfPaceDetail;
        @Nullable
        public Long numOfHeartRateDetail;
        @Nullable
        public Long numOfSwimTurnDetail;
        @Nullable
        public Long numOfSwimPoseDetail;
        @Nullable
        public Long numOfKilometerPlate;

        /**
         * The detail lists start null, not empty, so callers must create a list before adding to
         * it and check for null before iterating.
         */
        @Nullable
        public List<StepsDetail> stepsDetailList;
        /**
         * GPS points use the Android Location type.
         */
        @Nullable
        public List<Location> GPSList;
        @Nullable
        public List<AltitudeDetail> altitudeList;
        @Nullable
        public List<CadenceDetail> cadenceDetailList;
        @Nullable
        public List<SpeedDetail> speedDetailList;
        @Nullable
        public List<PaceDetail> paceDetailList;
        @Nullable
        public List<HeartRateDetail> heartRateDetailList;
        @Nullable
        public List<SwimTurnDetail> swimTurnDetailList;
        @Nullable
        public List<SwimPoseDetail> swimPoseDetailList;
        @Nullable
        public List<KilometerPlate> kilometerPlateList;

        @Nullable
        public Long poolLength;
        @Nullable
        public Long strokes;
        @Nullable
        public Long swimPosture;
        @Nullable
        public Long SWOLF;

        @Nullable
        public Date heartRateMaxTime;
        @Nullable
        public Date heartRateMinTime;

        /**
         * Starts empty; addOriginData uses that emptiness to recognise the first packet.
         */
        private List<byte[]> originData = new ArrayList<>();
        private int cmdKey;
        private int cmd;
        private int cmdSeq;

        /**
         * Leaves type at 0 and startTime null, so startTime must be assigned before it is read
         * despite its non-null mark.
         */
        public Item() {
        }

        // cmd、cmdKey、cmdSeq 取自第一包原始数据
        public void addOriginData(byte[] data) {
            // The header is read only while the list is empty, so later packets never overwrite
            // it; a first packet shorter than 11 bytes throws ArrayIndexOutOfBoundsException.
            if (originData.isEmpty()) {
                // The 0xff masks turn signed bytes into values from 0 to 255, so a byte of -1 is
                // read as 255.
                cmd = (data[8] & 0xff);
                cmdKey = data[10] & 0xff;
                // Big-endian from bytes 6 and 7: data[6]=0x01 and data[7]=0x02 give 0x0102, which
                // is 258.
                cmdSeq = (data[6] & 0xff) << 8 | (data[7] & 0xff);
            }
            originData.add(data);
        }

        public int getCmd() {
            return cmd;
        }

        public int getCmdKey() {
            return cmdKey;
        }

        public int getCmdSeq() {
            return cmdSeq;
        }

        /**
         * Returns the list itself, not a copy, so changes made by the caller change this Item.
         */
        public List<byte[]> getOriginData() {
            return originData;
        }

        public Item(int type, @NonNull Date startTime) {
            this.type = type;
            this.startTime = startTime;
        }

        /**
         * Sets cmdKey before any packet arrives; the first addOriginData call then replaces it
         * with byte 10 of that packet.
         */
        public Item(int cmdKey, int type, @NonNull Date startTime) {
            this(type, startTime);
            this.cmdKey = cmdKey;
        }


        /**
         * Every detail class below has only nullable fields and must be created from an Item
         * instance.
         */
        public class StepsDetail {
            @Nullable
            public Date time;
            @Nullable
            public Long steps;
            @Nullable
            public Double distance;

            public StepsDetail(@Nullable Date time, @Nullable Long steps, @Nullable Double distance) {
                this.time = time;
                this.steps = steps;
                this.distance = distance;
            }
        }

        public class AltitudeDetail {
            @Nullable
            public Date time;
            @Nullable
            public Double altitude;

            public AltitudeDetail(@Nullable Date time, @Nullable Double altitude) {
                this.time = time;
                this.altitude = altitude;
            }
        }

        public class CadenceDetail {
            @Nullable
            public Date time;
            @Nullable
            public Long cadence;

            public CadenceDetail(@Nullable Date time, @Nullable Long cadence) {
                this.time = time;
                this.cadence = cadence;
            }
        }

        public class SpeedDetail {
            @Nullable
            public Date time;
            @Nullable
            public Double speed;

            public SpeedDetail(@Nullable Date time, @Nullable Double speed) {
                this.time = time;
                this.speed = speed;
            }
        }

        public class PaceDetail {
            @Nullable
            public Date time;
            @Nullable
            public Long pace;

            public PaceDetail(@Nullable Date time, @Nullable Long pace) {
                this.time = time;
                this.pace = pace;
            }
        }

        public class HeartRateDetail {
            @Nullable
            public Date time;
            @Nullable
            public Integer heartRate;

            public HeartRateDetail(@Nullable Date time, @Nullable Integer heartRate) {
                this.time = time;
                this.heartRate = heartRate;
            }
        }

        public class SwimTurnDetail {
            @Nullable
            public Date time;
            @Nullable
            public Long duration;

            public SwimTurnDetail(@Nullable Date time, @Nullable Long duration) {
                this.time = time;
                this.duration = duration;
            }
        }

        /**
         * The constructor sets only time; the stroke counts start null and are set one field at a
         * time.
         */
        public class SwimPoseDetail {
            @Nullable
            public Date time;

            @Nullable
            public Long breaststrokes;
            @Nullable
            public Long backstrokes;
            @Nullable
            public Long freestyleStrokes;
            @Nullable
            public Long butterflyStrokes;
            @Nullable
            public Long medleyStrokes;
            @Nullable
            public Long unknownPoseStrokes;

            public SwimPoseDetail(@Nullable Date time) {
                this.time = time;
            }
        }

        /**
         * Ties a time to a Location and a step count, any of which may be null.
         */
        public class KilometerPlate {
            @Nullable
            public Date time;
            @Nullable
            public Location location;
            @Nullable
            public Long steps;

            public KilometerPlate(@Nullable Date time, @Nullable Location location, @Nullable Long steps) {
                this.time = time;
                this.location = location;
                this.steps = steps;
            }
        }
    }
}
