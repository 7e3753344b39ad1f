/*
 * A plain holder of public, mutable settings values plus four nested record types, with no methods
 * of its own. Every field is a boxed type or a reference, so each starts as null and a caller can
 * tell a value never filled in from zero or false. Code reads and writes the fields directly, with
 * no locking or checks.
 */
package com.valbelia.bluetooth;

import java.util.Date;

public class DeviceSettings {
    /**
     * Null until assigned, so reading detailD.countB needs a null check on both the record and the
     * boxed count before unboxing.
     */
    public StepRecord detailD;

    /**
     * Three boxed values, each of which may be null on its own.
     */
    public static class StepRecord{
        public Boolean enabledA;
        public Integer countB;
        public Integer countC;
    }

    public SleepRecord sleepRecord;

    /**
     * Same field layout as AlarmRecord and HeartRateRecord (a Boolean, two Dates and an Integer),
     * but a distinct type, so one cannot be assigned to another.
     */
    public static class SleepRecord{
        public Boolean enabledA;
        public Date dateB;
        public Date dateC;
        public Integer countD;
    }

    public Boolean extraFlagS;

    public String textE;

    public String textY;

    public Double doubleD;

    public String textC;

    public String stringO;

    public String stringQ;

    public Boolean booleanJ;

    public String textA;

    public String stringE;

    public Long longB;

    public String extraTextN;

    public String stringK;

    public String stringC;

    public Double doubleB;

    public String extraTextV;

    public String extraTextP;

    public String stringW;

    public Integer intZ;

    public String stringU;

    public String extraTextI;

    public Integer integerT;

    public String extraTextG;

    /**
     * Date is mutable and assignment stores the reference, so changing that Date object elsewhere
     * also changes this value.
     */
    public Date dateP;

    public String extraTextA;

    public String extraTextT;

    public String stringX;

    public Integer intF;

    public Integer integerV;

    public Integer extraIntF;

    public String stringY;

    public Integer integerZ;

    public Integer extraIntD;

    public String textG;
    public Long longH;

    public String textW;

    public String stringI;

    public String stringS;

    public Float floatN;

    public String stringA;

    public String extraTextJ;

    public String textV;

    public Integer integerL;

    public String extraTextL;

    public String extraTextC;

    public String stringG;

    public String extraTextE;

    public Integer intH;

    public Boolean extraFlagB;

    public String stringM;

    public AlarmRecord alarmRecord;

    public String textU;

    public HeartRateRecord heartRateRecord;

    public String extraTextR;

    public FeatureFlags featureFlags;

    public Integer extraIntQ;

    public Integer extraIntU;

    public Integer intJ;

    public Integer intX;

    public String textI;

    public Double doubleF;

    public String textK;

    public Integer intL;

    public String textM;

    public Integer intN;

    public String textO;

    public Integer intP;

    public String textQ;

    public Integer intR;

    public String textS;

    public Integer intT;

    public Integer extraIntH;

    public static class AlarmRecord{
        public Boolean enabledA;
        public Date dateB;
        public Date dateC;
        public Integer countD;
    }
    public static class HeartRateRecord{
        /**
         * This field has no public modifier, unlike the matching field in the other records, so
         * code outside com.valbelia.bluetooth cannot reach it.
         */
        Boolean enabledA;
        public Date dateB;
        public Date dateC;
        public Integer countD;
    }

    /**
     * Five independent Booleans; auto-unboxing one that is still null throws NullPointerException.
     */
    public static class FeatureFlags {
        public Boolean enabledA;
        public Boolean enabledB;
        public Boolean enabledC;
        public Boolean enabledD;
        public Boolean enabledE;
    }

}
