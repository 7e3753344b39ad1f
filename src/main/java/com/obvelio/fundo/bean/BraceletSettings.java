/*
 * Groups the bracelet's settings into one immutable snapshot: every top-level field is final and
 * nullable, so any section can be absent, and each section is a small static class whose final
 * fields are set once in its constructor. Nothing here checks the values or copies them; the
 * alarmClocks array is stored as passed, and its AlarmClock elements keep mutable fields, so they
 * stay shared with whoever built them. A Goal can sit both at top level and inside UserInfo, and
 * the two references are independent of each other.
 */
package com.obvelio.fundo.bean;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BraceletSettings {
    @Nullable
    public final AlarmClock[] alarmClocks;
    @Nullable
    public final Sedentary sedentary;
    @Nullable
    public final UserInfo userInfo;
    @Nullable
    public final Integer remindMode;
    @Nullable
    public final DoNotDisturb doNotDisturb;
    @Nullable
    public final HeartRateMonitoring heartRateMonitoring;
    @Nullable
    public final SystemSettings systemSettings;
    @Nullable
    public final DrinkWaterRemind drinkWaterRemind;
    @Nullable
    public final Integer notificationSettings;
    @Nullable
    public final Goal goal;
    @Nullable
    public final RaiseToWake raiseToWake;
    @Nullable
    public final Integer meditation;
    @Nullable
    public final SleepSettings sleepSettings;
    @Nullable
    public final NightMode nightMode;

    /**
     * Takes all fourteen sections by position; remindMode, notificationSettings and meditation are
     * all Integer, so swapping two of them still compiles. Pass null for any section to leave it
     * absent.
     */
    public BraceletSettings(@Nullable AlarmClock[] alarmClocks, @Nullable Sedentary sedentary, @Nullable UserInfo userInfo, @Nullable Integer remindMode, @Nullable DoNotDisturb doNotDisturb, @Nullable HeartRateMonitoring heartRateMonitoring, @Nullable SystemSettings systemSettings, @Nullable DrinkWaterRemind drinkWaterRemind, @Nullable Integer notificationSettings, @Nullable Goal goal, @Nullable RaiseToWake raiseToWake, @Nullable Integer meditation, @Nullable SleepSettings sleepSettings, @Nullable NightMode nightMode) {
        this.alarmClocks = alarmClocks;
        this.sedentary = sedentary;
        this.userInfo = userInfo;
        this.remindMode = remindMode;
        this.doNotDisturb = doNotDisturb;
        this.heartRateMonitoring = heartRateMonitoring;
        this.systemSettings = systemSettings;
        this.drinkWaterRemind = drinkWaterRemind;
        this.notificationSettings = notificationSettings;
        this.goal = goal;
        this.raiseToWake = raiseToWake;
        this.meditation = meditation;
        this.sleepSettings = sleepSettings;
        this.nightMode = nightMode;
    }

    /**
     * Its window is in whole hours only, unlike the other windows here, which also carry minutes;
     * enable is an int and is stored exactly as given.
     */
    public static class Sedentary {
        public final int enable;
        public final int fromHour;
        public final int toHour;
        public final int repeat;
        public final int thresholdMinute;
        public final int thresholdSteps;

        public Sedentary(int enable, int fromHour, int toHour, int repeat, int thresholdMinute, int thresholdSteps) {
            this.enable = enable;
            this.fromHour = fromHour;
            this.toHour = toHour;
            this.repeat = repeat;
            this.thresholdMinute = thresholdMinute;
            this.thresholdSteps = thresholdSteps;
        }
    }

    /**
     * Unlike the top-level goal field, the Goal here is required to be non-null.
     */
    public static class UserInfo {
        public final int sex;
        public final int age;
        public final int height;
        public final int weight;
        @NonNull
        public final Goal goal;

        public UserInfo(int sex, int age, int height, int weight, @NonNull Goal goal) {
            this.sex = sex;
            this.age = age;
            this.height = height;
            this.weight = weight;
            this.goal = goal;
        }
    }

    /**
     * The window runs from fromHour:fromMinute to toHour:toMinute; nothing here rejects a start
     * later than the end, so a window that crosses midnight is stored as given.
     */
    public static class DoNotDisturb {
        public final int enable;
        public final int fromHour;
        public final int fromMinute;
        public final int toHour;
        public final int toMinute;

        public DoNotDisturb(int enable, int fromHour, int fromMinute, int toHour, int toMinute) {
            this.enable = enable;
            this.fromHour = fromHour;
            this.fromMinute = fromMinute;
            this.toHour = toHour;
            this.toMinute = toMinute;
        }
    }

    /**
     * Same window shape as DoNotDisturb, plus an interval whose unit this class does not fix.
     */
    public static class HeartRateMonitoring {
        public final int enable;
        public final int fromHour;
        public final int fromMinute;
        public final int toHour;
        public final int toMinute;
        public final int interval;

        public HeartRateMonitoring(int enable, int fromHour, int fromMinute, int toHour, int toMinute, int interval) {
            this.enable = enable;
            this.fromHour = fromHour;
            this.fromMinute = fromMinute;
            this.toHour = toHour;
            this.toMinute = toMinute;
            this.interval = interval;
        }
    }

    /**
     * Four plain int values; time_12_24_is12 is an int rather than a boolean, so its encoding is
     * whatever the code that fills it uses.
     */
    public static class SystemSettings {
        public final int language;
        public final int time_12_24_is12;
        public final int lockScreenTime;
        public final int pair;

        public SystemSettings(int language, int time_12_24_is12, int lockScreenTime, int pair) {
            this.language = language;
            this.time_12_24_is12 = time_12_24_is12;
            this.lockScreenTime = lockScreenTime;
            this.pair = pair;
        }
    }

    /**
     * A time window plus repeat and interval, taken by the constructor in the same order as the
     * fields.
     */
    public static class DrinkWaterRemind {
        public final int enable;
        public final int fromHour;
        public final int fromMinute;
        public final int toHour;
        public final int toMinute;
        public final int repeat;
        public final int interval;

        public DrinkWaterRemind(int enable, int fromHour, int fromMinute, int toHour, int toMinute, int repeat, int interval) {
            this.enable = enable;
            this.fromHour = fromHour;
            this.fromMinute = fromMinute;
            this.toHour = toHour;
            this.toMinute = toMinute;
            this.repeat = repeat;
            this.interval = interval;
        }
    }

    /**
     * Pairs a step target with a mode code; the same type is used both at top level and inside
     * UserInfo.
     */
    public static class Goal {
        public final int steps;
        public final int mode;

        public Goal(int steps, int mode) {
            this.steps = steps;
            this.mode = mode;
        }
    }

    /**
     * Three int values stored exactly as given, with no conversion to booleans.
     */
    public static class RaiseToWake {
        public final int rightHand;
        public final int enableRaise;
        public final int enableTurnWrist;

        public RaiseToWake(int rightHand, int enableRaise, int enableTurnWrist) {
            this.rightHand = rightHand;
            this.enableRaise = enableRaise;
            this.enableTurnWrist = enableTurnWrist;
        }
    }

    /**
     * Unlike the other windows it has second precision and no enable field.
     */
    public static class SleepSettings {
        public final int fromHour;
        public final int fromMinute;
        public final int fromSecond;

        public final int toHour;
        public final int toMinute;
        public final int toSecond;

        public SleepSettings(int fromHour, int fromMinute, int fromSecond, int toHour, int toMinute, int toSecond) {
            this.fromHour = fromHour;
            this.fromMinute = fromMinute;
            this.fromSecond = fromSecond;
            this.toHour = toHour;
            this.toMinute = toMinute;
            this.toSecond = toSecond;
        }
    }

    /**
     * Same fields and argument order as DoNotDisturb, so an instance of one cannot be passed where
     * the other is expected, but their int arguments can be swapped without a compile error.
     */
    public static class NightMode {
        public final int enable;
        public final int fromHour;
        public final int fromMinute;
        public final int toHour;
        public final int toMinute;

        public NightMode(int enable, int fromHour, int fromMinute, int toHour, int toMinute) {
            this.enable = enable;
            this.fromHour = fromHour;
            this.fromMinute = fromMinute;
            this.toHour = toHour;
            this.toMinute = toMinute;
        }
    }
}
