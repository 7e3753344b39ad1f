/*
 * Renders a watch face description onto an Android canvas: each item of a Face carries a type, a
 * style, an array of bitmap layers, a position and a parameter object, and drawItem routes it to a
 * helper that picks layers from the current time or from values pushed in through the setters.
 * onMeasure derives one uniform scale from the design size in the face header, and the icon
 * helpers map design coordinates through that scale with a shared matrix. Each onDraw reads the
 * clock once, paints the layers back to front and posts a delayed message to a handler, which
 * invalidates the view again, so drawing repeats while the view keeps being drawn. Frame
 * animations keep per-item counters that the same handler advances on their own interval, and
 * setting a new face cancels them. Setters only store values, which appear on the next frame.
 */
package com.obvelio.watchFace;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvelio.watchFace.item.ItemResource;
import com.obvelio.watchFace.item.ItemType;
import com.obvelio.watchFace.item.WatchItem;
import com.obvelio.watchFace.item.param.ExtendedPointsParam;
import com.obvelio.watchFace.item.param.ElementsParam;
import com.obvelio.watchFace.item.param.StyleParam;
import com.obvelio.watchFace.item.param.ExtendedSizeParam;
import com.obvelio.watchFace.item.param.IntValueParam;
import com.obvelio.watchFace.item.param.SizedParam;
import com.obvelio.watchFace.item.param.PointArrayParam;
import com.obvelio.watchFace.item.param.PointsParam;
import com.obvelio.watchFace.item.param.IntParam;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WatchFaceView extends View {
    private static final String TAG = WatchFaceView.class.getSimpleName();

    /** 原始尺寸 */
    private int designWidth, designHeight;
    /** View尺寸 */
    private int viewWidth = 240, viewHeight = 240;
    /** 制作图缩放比例 */
    private float scale = 1;
    /** 图形矩阵 */
    private final Matrix matrix = new Matrix();

    /**
     * Null until setWatchFace; while null, onDraw paints nothing and starts no refresh loop.
     */
    private Face watchFace;

    /**
     * Gates the drawing of extraItems in onDraw. It starts true and is set true in onMeasure and
     * again after that block, so with the code as shown those items are drawn on each frame.
     */
    private boolean redrawPending = true;

    // 数据项
    private Calendar calendar;
    /**
     * Chooses 12- or 24-hour text in onDraw, and when false drawAmPmIcon draws nothing.
     */
    private boolean hourModeIs12;
    /**
     * Filled in by onDraw. hour is the displayed hour, 0 to 23 in 24-hour mode and 1 to 12 in
     * 12-hour mode; hour12 stays 0 to 11 in both modes and feeds the hour hand.
     */
    private int hour, hour12, minute, second, millisecond;

    /**
     * Percent as read by drawBatteryLevel; both of its paths turn it into a layer index, so it
     * must be 0 or more.
     */
    private int batteryPercent;

    /**
     * Selects layer 1 when true and layer 0 when false for the connection icon.
     */
    private boolean btConnected;

    /**
     * 0 selects the first icon set of items that carry a second set; any other value selects the
     * second set when the item has enough layers.
     */
    private int languageMode;

    /**
     * Chooses C or F in temperature text and the first or second layer of the distance and calorie
     * unit icons.
     */
    private boolean useMetric;
    /**
     * Read only by drawDecimalValue; the goals serve as the full scale of its progress style.
     */
    private double distance, distanceGoal, calories, caloriesGoal;
    /**
     * stepsGoal is the full scale of the steps progress style, with 0 treated as unset.
     */
    private long steps, stepsGoal;

    private int heartRate;

    private int airPressure;

    /**
     * Used directly as a layer index by the weather icon, so it must lie within that item's layer
     * array.
     */
    private int weatherPhenomenon;
    private int weatherTemperatureCurrent;
    private int weatherTemperatureLow, weatherTemperatureHigh;

    /**
     * One-shot flag: setScreenTurnedOffOnce raises it, the next onDraw lets zero-interval frame
     * animations step once, and onDraw clears it after all items are drawn.
     */
    private boolean screenTurnedOff;

    /**
     * One FrameTimer per animated item, created the first time that item is drawn; setWatchFace
     * cancels and removes all of them.
     */
    private final Map<WatchItem, FrameTimer> flushTimers = new HashMap<>();

    /**
     * Created by the no-argument Handler constructor while the view is constructed, so its
     * messages run on that thread's Looper.
     */
    private final RedrawHandler frameHandler = new RedrawHandler(this);


    /**
     * Per-item animation state shared by drawFlushEvent and the handler: the handler sets pending
     * on each interval tick, the next draw clears it and advances frame, and cancelled makes a
     * tick that still arrives end the chain instead of re-posting.
     */
    private static class FrameTimer {
        private int frame;
        private long intervalMs;
        private boolean pending, cancelled;
    }

    /**
     * Drives both the refresh loop and the frame timers from one message queue. It holds the view
     * weakly, so queued messages do not keep a discarded view alive; once the view is collected
     * each message is dropped and the flush chains stop re-posting.
     */
    private static class RedrawHandler extends Handler {
        /** 重绘 */
        private static final int MSG_REDRAW = 0;
        /** 定时刷新 */
        private static final int MSG_REFRESH = 1;
        /** 帧图标切换 */
        private static final int MSG_FLUSH = 2;

        private final WeakReference<WatchFaceView> viewRef;

        private RedrawHandler(WatchFaceView view) {
            this.viewRef = new WeakReference<>(view);
        }

        /**
         * Posts MSG_REDRAW only when none is queued, so several refresh ticks landing together
         * still cause a single invalidate.
         */
        public void scheduleRedraw() {
            if(!hasMessages(MSG_REDRAW)) {
                sendEmptyMessage(MSG_REDRAW);
            }
        }

        /**
         * Called at the end of each onDraw; the resulting MSG_REFRESH goes through scheduleRedraw,
         * which closes the draw loop.
         */
        public void scheduleFrame(long delayMs) {
            sendEmptyMessageDelayed(MSG_REFRESH, delayMs);
        }

        /**
         * The timer travels as msg.obj, which lets cancelFlush remove exactly this timer's
         * messages and lets several timers with different intervals share the queue.
         */
        public void scheduleFlush(FrameTimer timer) {
            sendMessageDelayed(obtainMessage(MSG_FLUSH, timer), timer.intervalMs);
        }

        /**
         * The flag is set before queued ticks are removed, so any tick that still reaches
         * handleMessage finds it and does not re-post.
         */
        public void cancelFlush(FrameTimer timer) {
            timer.cancelled = true;
            removeMessages(MSG_FLUSH, timer);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            WatchFaceView view = viewRef.get();
            if(view == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REDRAW:
                    view.invalidate();
                    break;
                case MSG_REFRESH:
                    scheduleRedraw();
                    break;
                // Each tick re-posts itself with the same interval, forming a repeating timer; it
                // only marks the timer pending and leaves the drawing to the regular refresh loop.
                case MSG_FLUSH:
                    FrameTimer timer = (FrameTimer) msg.obj;
                    if(!timer.cancelled) {
                        timer.pending = true;
                        scheduleFlush(timer);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public WatchFaceView(Context context) {
        super(context);
    }

    public WatchFaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WatchFaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WatchFaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Paints one frame: the clock is read once into the time fields, the canvas is cleared to
     * black, then the first layer of secondaryItems, extraItems and auxItems are drawn in that
     * order, so later groups sit on top of earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Returning here also skips scheduleFrame, so no refresh loop runs while there is no face.
        if(watchFace == null) return;

        calendar = Calendar.getInstance();
        // Calendar.HOUR gives 0 to 11. In 12-hour mode a 0 is shown as 12, so half past midnight
        // reads 12:30, while hour12 keeps the 0 for the hour hand.
        hour = hour12 = calendar.get(Calendar.HOUR);
        if(!hourModeIs12) hour = calendar.get(Calendar.HOUR_OF_DAY);
        else if(hour == 0) hour = 12;
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
        millisecond = calendar.get(Calendar.MILLISECOND);

        canvas.drawColor(Color.BLACK);

        // 背景层
        WatchItem auxBackground = watchFace.secondaryItems;
        // Only layers[0] of secondaryItems is drawn, at its position; its type and style are not
        // consulted.
        if(auxBackground != null && auxBackground.layers != null && auxBackground.layers.length > 0) {
            drawIcon(canvas, auxBackground.layers[0], auxBackground.position.x, auxBackground.position.y);
        }
        if(redrawPending) {
            WatchItem[] dynamicItems = watchFace.extraItems;
            if (dynamicItems != null && dynamicItems.length > 0) {
                for (WatchItem item : dynamicItems) {
                    drawItem(canvas, item);
                }
            }
            redrawPending = true;
        }
        WatchItem[] auxItems = watchFace.auxItems;
        if(auxItems != null && auxItems.length > 0) {
            for(WatchItem item : auxItems) {
                drawItem(canvas, item);
            }
        }

        // Cleared only after every item is drawn, so drawFlushEvent sees a raised flag during
        // exactly one frame.
        screenTurnedOff = false;
        // 40 ms gives about 25 frames a second; the loop continues only as long as onDraw keeps
        // running.
        frameHandler.scheduleFrame(40);
    }

    /**
     * Dispatches one item by its type to the helper that turns the current value into layers;
     * types not listed draw nothing. The date cases add 1 to Calendar.MONTH because Calendar
     * counts months from 0.
     */
    private void drawItem(Canvas canvas, WatchItem item) {
        switch (item.type) {
            case STATIC_BACKGROUND:
            case STATIC_PREVIEW:
            case STATIC_ICON:
                drawIcon(canvas, item.layers[0], item.position.x, item.position.y);
                break;
            case STATIC_NUMSTRING:
                // Static number items are given the value 0, so only the glyph for '0' is drawn,
                // placed by the parameter's alignment.
                drawOuterNumber(canvas, item, (ExtendedSizeParam) item.param, "0123456789-+", 0, null, null);
                break;

            case DYNAMIC_MULTI_BG:
            case DYNAMIC_ICON:
                drawFlushEvent(canvas, item);
                break;
            case DYNAMIC_BATTERY_LEVEL:
                drawBatteryLevel(canvas, item, batteryPercent);
                break;
            case DYNAMIC_BLE_CONNECT:
                drawIcon(canvas, item.layers[btConnected ? 1 : 0], item.position.x, item.position.y);
                break;
            case DYNAMIC_DISTANCES:
                drawDecimalValue(canvas, item, distance);
                break;
            case DYNAMIC_DISTANCES_UNIT:
                drawToggleIcon(canvas, item, useMetric, languageMode);
                break;
            case DYNAMIC_STEPS:
                drawSteps(canvas, item, steps);
                break;
            case DYNAMIC_CALS:
                drawDecimalValue(canvas, item, calories);
                break;
            case DYNAMIC_CALS_UNIT:
                drawToggleIcon(canvas, item, useMetric, languageMode);
                break;

            case DYNAMIC_YYYY_MM_DD:
                drawFullDate(canvas, item, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                break;
            case DYNAMIC_YYYY_MM:
                drawYearMonth(canvas, item, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
                break;
            case DYNAMIC_MM_DD:
                drawMonthDay(canvas, item, calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                break;
            case DYNAMIC_YEAR:
                drawYear(canvas, item, calendar.get(Calendar.YEAR));
                break;
            case DYNAMIC_MONTH:
                drawMonth(canvas, item, calendar.get(Calendar.MONTH) + 1);
                break;
            case DYNAMIC_DAY:
                drawDay(canvas, item, calendar.get(Calendar.DAY_OF_MONTH));
                break;
            case DYNAMIC_WEEKDAY:
                drawWeekday(canvas, item, calendar.get(Calendar.DAY_OF_WEEK));
                break;
            case DYNAMIC_HH_MM:
                drawTime(canvas, item, hour, minute);
                break;
            case DYNAMIC_HH_MM_SS:
                drawTimeWithSeconds(canvas, item, hour, minute, second);
                break;
            case DYNAMIC_HOUR:
                drawTwoDigitTime(canvas, item, hour);
                break;
            case DYNAMIC_MINUTE:
                drawTwoDigitTime(canvas, item, minute);
                break;
            case DYNAMIC_SECOND:
                drawTwoDigitTime(canvas, item, second);
                break;
            case DYNAMIC_AM_PM_ICON:
                drawAmPmIcon(canvas, item, calendar.get(Calendar.AM_PM) == Calendar.AM);
                break;

            case DYNAMIC_POINT_CLOCK_H:
                // Hour hand: the 12-hour dial is split into 60 steps of 12 minutes. Example 3:30
                // gives (3*60+30)/12 = 17; sub is the minute inside the step times 5, here
                // 30%12*60/12 = 30, which drawIconRotated turns into 3 of the 6 degrees between
                // steps.
                drawPointClock(canvas, item, (hour12*60+minute)/12/*每12分钟一格*/, minute%12*60/12);
                break;
            case DYNAMIC_POINT_CLOCK_M:
                // sub is the seconds, 0 to 59, read by the rotated styles as tenths of a degree
                // inside one 6-degree step.
                drawPointClock(canvas, item, minute, second);
                break;
            case DYNAMIC_POINT_CLOCK_S:
                // Milliseconds scaled to 0 to 59 so the second hand uses the same sub range as the
                // other hands: 500 ms gives 30.
                drawPointClock(canvas, item, second, millisecond*60/1000);
                break;
            case DYNAMIC_WEATHER_ICON:
                drawWeatherIcon(canvas, item, weatherPhenomenon);
                break;
            case DYNAMIC_TEMPERATURE:
                drawTemperature(canvas, item, weatherTemperatureCurrent);
                break;
            case DYNAMIC_TEMPERATURE_RANGE:
                drawTemperatureRange(canvas, item, weatherTemperatureLow, weatherTemperatureHigh);
                break;
            case DYNAMIC_HEART_RATE:
                drawHeartRate(canvas, item, heartRate);
                break;
            case DYNAMIC_WEATHER_TEMPERATURE:
                drawTemperature(canvas, item, weatherTemperatureCurrent);
                break;
            case DYNAMIC_AIR_PRESS:
                drawIntegerValue(canvas, item, airPressure);
                break;
        }
    }

    /**
     * 日
     */
    private void drawDay(Canvas canvas, WatchItem item, int day) {
        // Zero-padded to two digits, so day 5 becomes 05 and both digit layers are drawn. The
        // style is matched by ordinal: 2 lays the digits out with drawTextLayout, 24 places them
        // at fixed points, and any other style draws nothing.
        String text = String.format(Locale.ENGLISH, "%02d", day);
        // 按样式序号分支
        switch (item.style.ordinal()) {
            case 2:
                drawTextLayout(canvas, item, (SizedParam) item.param, "0123456789", text,2);
                break;
            case 24:
                drawFixedText(canvas, item, (ElementsParam) item.param, "0123456789", text,2);
                break;
        }
    }

    /**
     * 两位时间数值，如时、分、秒
     */
    private void drawTwoDigitTime(Canvas canvas, WatchItem item, int time) {
        // Same two-digit padding and ordinal switch as drawDay, used for an hour, minute or second
        // on its own, so 7 minutes shows as 07.
        String text = String.format(Locale.ENGLISH, "%02d", time);
        // 按样式序号分支
        switch (item.style.ordinal()) {
            case 2:
                drawTextLayout(canvas, item, (SizedParam) item.param, "0123456789", text, 2);
                break;
            case 24:
                drawFixedText(canvas, item, (ElementsParam) item.param, "0123456789", text, 2);
                break;
        }
    }

    /**
     * 心率
     */
    private void drawHeartRate(Canvas canvas, WatchItem item, int heartRate) {
        // The progress style uses 200 as full scale unless the item's parameter supplies its own
        // maximum.
        switch (item.style) {
            case OUTER_NUMSTRING:
                drawOuterNumber(canvas, item, (ExtendedSizeParam) item.param, "0123456789", heartRate, null, null);
                break;
            case SIMPLE_PROGRESS:
                drawProgress(canvas, item, (IntValueParam) item.param, 200, heartRate);
                break;
            case FIX_POS_NUMSTRING:
                drawFixedNumber(canvas, item, (ElementsParam) item.param, "0123456789", heartRate, null);
                break;
        }
    }

    /**
     * 月
     */
    private void drawMonth(Canvas canvas, WatchItem item, int month) {
        // OUTER_ICON uses one image per month at layer month-1, so the first month is layer 0 and
        // the twelfth layer 11; the two digit styles pad to two characters.
        switch (item.style) {
            case OUTER_NUMSTRING:
                String text = String.format(Locale.ENGLISH, "%02d", month);
                drawTextLayout(canvas, item, (SizedParam) item.param, "0123456789", text, 2);
                break;
            case OUTER_ICON:
                drawIcon(canvas, item.layers[month-1], item.position.x, item.position.y);
                break;
            case FIX_POS_NUMSTRING:
                text = String.format(Locale.ENGLISH, "%02d", month);
                drawFixedText(canvas, item, (ElementsParam) item.param, "0123456789", text, 2);
                break;
        }
    }

    private void drawTemperature(Canvas canvas, WatchItem item, int temperature) {
        // Unpadded, so values below zero carry a minus sign. Ordinals 25 and 26 append C or F from
        // useMetric, whose glyphs follow '+' at layers 12 and 13. Example: -7 with useMetric under
        // ordinal 25 gives -7C, drawn from layers 10, 7 and 12 within a padded width of 5.
        // Ordinals 24 and 26 take their length from the parameter.
        String text = String.format(Locale.ENGLISH, "%d", temperature);
        // 按样式序号分支
        switch (item.style.ordinal()) {
            case 4:
                drawTextLayout(canvas, item, (SizedParam) item.param, "0123456789-+", text, 4);
                break;
            case 8:
                drawTextLayout(canvas, item, (SizedParam) item.param, "0123456789-+", text, 4);
                break;
            case 25:
                text += useMetric ? 'C' : 'F';
                drawTextLayout(canvas, item, (SizedParam) item.param, "0123456789-+CF", text, 5);
                break;
            case 24:
                drawFixedText(canvas, item, (ElementsParam) item.param, "0123456789-+", text, ((ElementsParam) item.param).type);
                break;
            case 26:
                text += useMetric ? 'C' : 'F';
                drawFixedText(canvas, item, (ElementsParam) item.param, "0123456789-+CF", text, ((ElementsParam) item.param).type);
                break;
        }
    }

    /**
     * 温度范围
     */
    private void drawTemperatureRange(Canvas canvas, WatchItem item, int low, int high) {
        // The two values are joined with '~', layer 12 of each pattern. Ordinals 25 and 26 put the
        // unit after each value: -3 and 5 in Fahrenheit give -3F~5F, drawn from layers 10, 3, 14,
        // 12, 5, 14. The fixed-point styles pass null, so the parameter's own length limits how
        // many characters are drawn.
        String unit = "C";
        String text;
        // 按样式序号分支
        switch (item.style.ordinal()) {
            case 24:
                text = String.format(Locale.ENGLISH, "%d~%d", low, high);
                drawFixedText(canvas, item, (ElementsParam) item.param, "0123456789-+~", text, null);
                break;
            case 8:
                text = String.format(Locale.ENGLISH, "%d~%d", low, high);
                drawTextLayout(canvas, item, (SizedParam) item.param, "0123456789-+~", text, 9);
                break;
            case 25:
                if(!useMetric) unit = "F";
                text = String.format(Locale.ENGLISH, "%d%s~%d%s", low, unit, high, unit);
                drawTextLayout(canvas, item, (SizedParam) item.param, "0123456789-+~CF", text, 10);
                break;
            case 26:
                if(!useMetric) unit = "F";
                text = String.format(Locale.ENGLISH, "%d%s~%d%s", low, unit, high, unit);
                drawFixedText(canvas, item, (ElementsParam) item.param, "0123456789-+~CF", text, null);
                break;
        }
    }

    /**
     * 天气图标
     */
    private void drawWeatherIcon(Canvas canvas, WatchItem item, int viewIndex) {
        // The phenomenon code is the layer index itself; styles other than OUTER_ICON draw
        // nothing.
        switch (item.style) {
            case OUTER_ICON:
                ItemResource icon = item.layers[viewIndex];
                drawIcon(canvas, icon, item.position.x, item.position.y);
                break;
        }
    }

    /**
     * 星期
     */
    private void drawWeekday(Canvas canvas, WatchItem item, int weekday) {
        switch (item.style) {
            case OUTER_ICON:
                ItemResource icon;
                // Calendar numbers Sunday 1 through Saturday 7, and (weekday+5)%7 maps Monday to 0
                // and Sunday to 6, so layers run Monday first. With at least 14 layers and a
                // nonzero languageMode the second set of seven, starting at layer 7, is used.
                if(item.top < 14 || languageMode == 0) {
                    icon = item.layers[(weekday+5)%7];
                } else {
                    icon = item.layers[(weekday + 5) % 7 + 7];
                }
                drawIcon(canvas, icon, item.position.x, item.position.y);
                break;
        }
    }

    /**
     * 年
     */
    private void drawYear(Canvas canvas, WatchItem item, int year) {
        // Full year without padding; the width of 4 only matters for centred or right and bottom
        // alignment.
        String text = String.format(Locale.ENGLISH, "%d", year);
        // 按样式序号分支
        switch (item.style.ordinal()) {
            case 2:
                drawTextLayout(canvas, item, (SizedParam) item.param, "0123456789", text,4);
                break;
            case 24:
                drawFixedText(canvas, item, (ElementsParam) item.param, "0123456789", text,4);
                break;
        }
    }

    /**
     * 通用指针
     * @param offset 指针在表盘的离散位置索引，0~59
     */
    private void drawPointClock(Canvas canvas, WatchItem item, int offset, int sub) {
        // offset is split into a quarter of the dial, 0 to 3 with 15 steps each, and a step inside
        // it. In quarters 1 and 3 the step counts backwards so every quarter can reuse the first
        // quarter's frames mirrored: offset 20 gives quarter 1, step 5, reversed to 10. quarterSub
        // therefore runs 0 to 15, sixteen values, matching the top == 16 branches.
        int quarter = offset/15;
        int quarterSub = offset%15;
        if(quarter == 1 || quarter == 3) {
            quarterSub = 15 - quarterSub;
        }
        // 按样式序号分支
        switch (item.style.ordinal()) {
            case 4:
            case 19:
                // top selects the asset layout: 1 is a single image rotated, 16 is one quarter of
                // frames mirrored into the others, 60 is one image per position.
                switch(item.top){
                    case 1: {
                        ItemResource view = item.layers[0];
                        // offset*6 degrees plus sub tenths of a degree: offset 17 with sub 30
                        // gives 102 + 3 = 105 degrees.
                        drawIconRotated(canvas, view, item.position.x, item.position.y, offset*6 + sub*0.1f);
                        break;
                    }
                    case 16: {
                        ItemResource frame = item.layers[quarterSub];
                        float x = item.position.x;
                        float y = item.position.y;
                        // Offsets 0 to 15 are drawn unmirrored; offset 15 lies in quarter 1 but
                        // shows frame 15 as it is. From 16 on, quarter 1 flips vertically, 2 both
                        // ways and 3 horizontally, and the position is mirrored across the design
                        // centre: x 130 with width 20 on a 240-wide face becomes 240 - 20 - 130 =
                        // 90.
                        if(offset < 16) {
                            drawIcon(canvas, frame, x, y);
                        } else {
                            boolean flipX = quarter == 2 || quarter == 3;
                            boolean flipY = quarter == 1 || quarter == 2;
                            drawIconFlipped(canvas, frame, flipX?(designWidth - frame.width - x):x, flipY?(designHeight - frame.height - y):y, flipX, flipY);
                        }
                        break;
                    }
                    case 60: {
                        // Each of the 60 positions has its own image; only the position is
                        // mirrored per quarter, the bitmap itself is not flipped.
                        ItemResource icon = item.layers[offset];
                        float x = item.position.x;
                        float y = item.position.y;
                        boolean flipX = quarter == 2 || quarter == 3;
                        boolean flipY = quarter == 1 || quarter == 2;
                        drawIcon(canvas, icon, flipX?(designWidth-icon.width-x):x, flipY?(designHeight-icon.height-y):y);
                        break;
                    }
                }
                break;
            case 27:
                // Positions come from one anchor point per quarter rather than from mirroring
                // across the design size. Offsets 15 and 45 override the per-quarter flips,
                // drawing unflipped and flipped both ways respectively.
                if(item.top == 16) {
                    PointArrayParam pointParam = (PointArrayParam) item.param;
                    ItemResource frame = item.layers[quarterSub];
                    int x = pointParam.points[quarter].x;
                    int y = pointParam.points[quarter].y;
                    if(offset == 15) {
                        drawIconFlipped(canvas, frame, x, y, false, false);
                    } else if(offset == 45) {
                        drawIconFlipped(canvas, frame, x, y, true, true);
                    } else {
                        drawIconFlipped(canvas, frame, x, y, quarter == 2 || quarter == 3, quarter == 1 || quarter == 2);
                    }
                } else if(item.top == 60) {
                    PointArrayParam pointParam = (PointArrayParam) item.param;
                    drawIcon(canvas, item.layers[offset], pointParam.points[quarter].x, pointParam.points[quarter].y);
                }
                break;
            // Same rotation rule as the top == 1 case of ordinals 4 and 19.
            case 28: {
                ItemResource view = item.layers[0];
                drawIconRotated(canvas, view, item.position.x, item.position.y, offset*6 + sub*0.1f);
                break;
            }
            case 29: {
                // One point per frame plus an explicit origin; past offset 15 the point is
                // mirrored about that origin, origin.x*2 - width - x, instead of across the design
                // size.
                PointsParam pointParam = (PointsParam) item.param;
                ItemResource frame = item.layers[quarterSub];
                int x = pointParam.points[quarterSub].x;
                int y = pointParam.points[quarterSub].y;
                if(offset < 16) {
                    drawIcon(canvas, frame, x, y);
                } else {
                    boolean flipX = quarter == 2 || quarter == 3;
                    boolean flipY = quarter == 1 || quarter == 2;
                    drawIconFlipped(canvas, frame, flipX?(pointParam.origin.x*2 -frame.width-x):x, flipY?(pointParam.origin.y*2 -frame.height-y):y, flipX, flipY);
                }
                break;
            }
            case 30: {
                // Eight frames and eight points cover one eighth of the dial, and the other seven
                // eighths reuse them by turning 90 degrees and mirroring about origin. Inside each
                // band the frame index runs forwards or backwards: offsets 8 to 14 use frames 7
                // down to 1, 15 to 22 use 0 up to 7, 23 to 30 use 7 down to 0.
                ExtendedPointsParam extPointsParam = (ExtendedPointsParam) item.param;
                int originX = extPointsParam.origin.x;
                int originY = extPointsParam.origin.y;
                ItemResource frame;
                int index;
                int x, y;
                if(offset < 8) { // 0~7
                    frame = item.layers[offset];
                    x = extPointsParam.points[offset].x;
                    y = extPointsParam.points[offset].y;
                    drawIcon(canvas, frame, x, y);
                } else if(offset < 15) { // 8~14
                    index = 7 - offset % 8;
                    frame = item.layers[index];
                    x = extPointsParam.points[index].x;
                    y = extPointsParam.points[index].y;
                    // The rotated bands swap x and y about origin, so a point's distance from
                    // origin along one axis becomes its distance along the other; the frame's
                    // width and height swap with them.
                    drawIconMirrored(canvas, frame, originX - (y + frame.height - originY),
                            originY - (x + frame.width - originX),
                            true, false, true);
                } else if(offset < 23) { // 15~22
                    index = (offset + 1) % 8;
                    frame = item.layers[index];
                    x = extPointsParam.points[index].x;
                    y = extPointsParam.points[index].y;
                    drawIconMirrored(canvas, frame, originX - (y + frame.height - originY),
                            originY - (originX - x),
                            true, false, false);
                } else if(offset < 31) { // 23~30
                    index = 7 - (offset + 1) % 8;
                    frame = item.layers[index];
                    x = extPointsParam.points[index].x;
                    y = extPointsParam.points[index].y;
                    // Mirrored across the horizontal line through origin only: y becomes
                    // origin.y*2 - height - y while x is kept.
                    drawIconMirrored(canvas, frame, x, originY * 2 - frame.height - y,
                            false, false, true);
                } else if(offset < 38) { // 31~37
                    index = (offset + 2) % 8;
                    frame = item.layers[index];
                    x = extPointsParam.points[index].x;
                    y = extPointsParam.points[index].y;
                    // Reflected through origin on both axes, unrotated, with both the position and
                    // the bitmap mirrored.
                    drawIconMirrored(canvas, frame, originX * 2 - frame.width - x,
                            originY * 2 - frame.height - y,
                            false, true, true);
                } else if(offset < 46) { // 38~45
                    index = 7 - (offset + 2) % 8;
                    frame = item.layers[index];
                    x = extPointsParam.points[index].x;
                    y = extPointsParam.points[index].y;
                    drawIconMirrored(canvas, frame, originX - (originY - y),
                            originY - (originX - x),
                            true, true, false);
                } else if(offset < 53) { // 46~52
                    index = (offset + 3) % 8;
                    frame = item.layers[index];
                    x = extPointsParam.points[index].x;
                    y = extPointsParam.points[index].y;
                    drawIconMirrored(canvas, frame, originX - (originY - y),
                            originY - (x + frame.width - originX),
                            true, true, true);
                } else { // 53~59
                    index = 7 - (offset + 3) % 8;
                    frame = item.layers[index];
                    x = extPointsParam.points[index].x;
                    y = extPointsParam.points[index].y;
                    // Mirrored across the vertical line through origin only: x becomes origin.x*2
                    // - width - x while y is kept.
                    drawIconMirrored(canvas, frame, originX * 2 - frame.width - x, y,
                            false, true, false);
                }
                break;
            }
        }
    }

    /**
     * Every 20 percent is one layer step, capped at top - 1: 55 gives 2, and 100 on an item with
     * top 5 gives 5, capped to 4. The progress style uses 100 as full scale.
     */
    private void drawBatteryLevel(Canvas canvas, WatchItem item, int value) {
        switch (item.style) {
            case OUTER_ICON:
                int index = value / 20;
                index = index >= item.top ? (item.top-1) : index;
                ItemResource icon = item.layers[index];
                drawIcon(canvas, icon, item.position.x, item.position.y);
                break;
            case SIMPLE_PROGRESS:
                drawProgressValue(canvas, item, 100, value);
                break;
        }
    }

    /**
     * Layers 0 and 1 are the on and off images; with at least 4 layers and a nonzero language the
     * alternate pair, layers 2 and 3, is used instead.
     */
    private void drawToggleIcon(Canvas canvas, WatchItem item, boolean isOn, int language) {
        ItemResource icon;
        switch (item.style) {
            case OUTER_ICON:
                int top = item.top;
                if(top >= 4 && language != 0) {
                    icon = item.layers[isOn?2:3];
                } else {
                    icon = item.layers[isOn?0:1];
                }

                drawIcon(canvas, icon, item.position.x, item.position.y);
                break;
        }
    }

    /**
     * 年月日
     */
    private void drawFullDate(Canvas canvas, WatchItem item, int year, int month, int day) {
        // With 11 or more layers the hyphenated yyyy-MM-dd form is used, since the pattern then
        // gains '-' as layer 10; otherwise the 8-digit yyyyMMdd form. The fixed style tests for
        // exactly 11 or at least 110, which is 10 characters times 11 glyphs when each position
        // has its own set in drawFixedText.
        String text;
        switch (item.style) {
            case OUTER_NUMSTRING:
            case VALUE_WITH_UINT_NUMSTRING:
                if(item.top >= 11) {
                    text = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
                    drawTextLayout(canvas, item, (SizedParam) item.param, "0123456789-", text, 10);
                } else {
                    text = String.format(Locale.ENGLISH, "%04d%02d%02d", year, month, day);
                    drawTextLayout(canvas, item, (SizedParam) item.param, "0123456789", text, 8);
                }
                break;
            case FIX_POS_NUMSTRING:
                if(item.top == 11 || item.top >= 110) {
                    text = String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
                    drawFixedText(canvas, item, (ElementsParam) item.param, "0123456789-", text, 10);
                } else {
                    text = String.format(Locale.ENGLISH, "%04d%02d%02d", year, month, day);
                    drawFixedText(canvas, item, (ElementsParam) item.param, "0123456789", text, 8);
                }
                break;
        }
    }

    /**
     * 年月
     */
    private void drawYearMonth(Canvas canvas, WatchItem item, int year, int month) {
        // Thresholds follow drawFullDate: 11 layers add '-' to the glyph set, and 77 for the fixed
        // style is 7 positions of 11 glyphs.
        String pattern = "0123456789";
        String text;
        int length;
        switch (item.style) {
            case OUTER_NUMSTRING:
                if(item.top >= 11) {
                    text = String.format(Locale.ENGLISH, "%04d-%02d", year, month);
                    length = 7;
                    pattern = "0123456789-";
                } else {
                    text = String.format(Locale.ENGLISH, "%04d%02d", year, month);
                    length = 6;
                }
                drawTextLayout(canvas, item, (SizedParam) item.param, pattern, text, length);
                break;
            case FIX_POS_NUMSTRING:
                if(item.top == 11 || item.top >= 77) {
                    text = String.format(Locale.ENGLISH, "%04d-%02d", year, month);
                    length = 7;
                    pattern = "0123456789-";
                } else {
                    text = String.format(Locale.ENGLISH, "%04d%02d", year, month);
                    length = 6;
                }
                drawFixedText(canvas, item, (ElementsParam) item.param, pattern, text, length);
                break;
        }
    }

    /**
     * 月日
     */
    private void drawMonthDay(Canvas canvas, WatchItem item, int month, int day) {
        // Same thresholds as the other date helpers; 55 for the fixed style is 5 positions of 11
        // glyphs.
        String pattern = "0123456789";
        String text;
        int length;
        switch (item.style) {
            case OUTER_NUMSTRING:
            case OUTER_ICON:
                if(item.top >= 11) {
                    text = String.format(Locale.ENGLISH, "%02d-%02d", month, day);
                    length = 5;
                    pattern = "0123456789-";
                } else {
                    text = String.format(Locale.ENGLISH, "%02d%02d", month, day);
                    length = 4;
                }
                drawTextLayout(canvas, item, (SizedParam) item.param, pattern, text, length);
                break;
            case FIX_POS_NUMSTRING:
                if(item.top == 11 || item.top >= 55) {
                    text = String.format(Locale.ENGLISH, "%02d-%02d", month, day);
                    length = 5;
                    pattern = "0123456789-";
                } else {
                    text = String.format(Locale.ENGLISH, "%02d%02d", month, day);
                    length = 4;
                }
                drawFixedText(canvas, item, (ElementsParam) item.param, pattern, text, length);
                break;
        }
    }

    /**
     * 时分 HH:mm
     */
    private void drawTime(Canvas canvas, WatchItem item, int hour, int minute) {
        // The separator here is ':' rather than '-', still at layer 10 of its pattern; 55 for the
        // fixed style is 5 positions of 11 glyphs.
        String pattern = "0123456789";
        String text;
        int length;
        switch (item.style) {
            case OUTER_NUMSTRING:
            case OUTER_ICON:
                if(item.top >= 11) {
                    text = String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
                    length = 5;
                    pattern = "0123456789:";
                } else {
                    text = String.format(Locale.ENGLISH, "%02d%02d", hour, minute);
                    length = 4;
                }
                drawTextLayout(canvas, item, (SizedParam) item.param, pattern, text, length);
                break;

            case FIX_POS_NUMSTRING:
                if(item.top == 11 || item.top >= 55) {
                    text = String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
                    length = 5;
                    pattern = "0123456789:";
                } else {
                    text = String.format(Locale.ENGLISH, "%02d%02d", hour, minute);
                    length = 4;
                }
                drawFixedText(canvas, item, (ElementsParam) item.param, pattern, text, length);
                break;
        }
    }

    /**
     * 时分秒 HH:mm:ss
     */
    private void drawTimeWithSeconds(Canvas canvas, WatchItem item, int hour, int minute, int second) {
        // 88 for the fixed style is 8 positions of 11 glyphs, the length of HH:mm:ss.
        String pattern = "0123456789";
        String text;
        int length;
        switch (item.style) {
            case OUTER_NUMSTRING:
                if(item.top >= 11) {
                    text = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
                    length = 8;
                    pattern = "0123456789:";
                } else {
                    text = String.format(Locale.ENGLISH, "%02d%02d%02d", hour, minute, second);
                    length = 6;
                }
                drawTextLayout(canvas, item, (SizedParam) item.param, pattern, text, length);
                break;
            case FIX_POS_NUMSTRING:
                if(item.top == 11 || item.top >= 88) {
                    text = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, minute, second);
                    length = 8;
                    pattern = "0123456789:";
                } else {
                    text = String.format(Locale.ENGLISH, "%02d%02d%02d", hour, minute, second);
                    length = 6;
                }
                drawFixedText(canvas, item, (ElementsParam) item.param, pattern, text, length);
                break;
        }
    }

    /**
     * The AM or PM choice comes from Calendar.AM_PM, not from the hour field.
     */
    private void drawAmPmIcon(Canvas canvas, WatchItem item, boolean isAM) {
        if(!hourModeIs12) {
            // 如果是24h模式，则不显示AM/PM
            return;
        }
        switch (item.style) {
            case OUTER_ICON:
                // Layers 0 and 1 are AM and PM; with at least 4 layers and a nonzero languageMode
                // the second pair, layers 2 and 3, is used.
                if(item.top < 4 || languageMode == 0) {
                    drawIcon(canvas, item.layers[isAM ? 0 : 1], item.position.x, item.position.y);
                } else {
                    drawIcon(canvas, item.layers[isAM ? 2 : 3], item.position.x, item.position.y);
                }
                break;
        }
    }

    /**
     * Width the text would take if padded to length with layer 0, the '0' glyph in every pattern
     * used here; it is the box in which centred or right alignment places the real text. When the
     * text is already as long as length no padding is added and the result equals measureWidth.
     */
    private float measureWidthPadded(WatchItem item, String pattern, String text, int length) {
        float width = 0;
        int i;
        for(i = 0; i < text.length(); i ++) {
            ItemResource view = item.layers[pattern.indexOf(text.charAt(i))];
            width += view.width;
        }
        for(; i < length; i ++) {
            ItemResource view0 = item.layers[0];
            width += view0.width;
        }
        return width;
    }

    /**
     * Width of the text as drawn; every character must appear in pattern, since indexOf returns -1
     * otherwise and the layer lookup fails.
     */
    private float measureWidth(WatchItem item, String pattern, String text) {
        float width = 0;
        for (char c : text.toCharArray()) {
            ItemResource view = item.layers[pattern.indexOf(c)];
            width += view.width;
        }
        return width;
    }

    /**
     * Vertical counterpart of measureWidthPadded, summing heights and padding with the height of
     * layer 0.
     */
    private float measureHeightPadded(WatchItem item, String pattern, String text, int length) {
        float height = 0;
        int i;
        for(i = 0; i < text.length(); i ++) {
            ItemResource view = item.layers[pattern.indexOf(text.charAt(i))];
            height += view.height;
        }
        for(; i < length; i ++) {
            ItemResource view0 = item.layers[0];
            height += view0.height;
        }
        return height;
    }

    private float measureHeight(WatchItem item, String pattern, String text) {
        float height = 0;
        for (char c : text.toCharArray()) {
            ItemResource view = item.layers[pattern.indexOf(c)];
            height += view.height;
        }
        return height;
    }

    private void drawSteps(Canvas canvas, WatchItem item, long steps) {
        switch (item.style) {
            case VALUE_WITH_UINT_NUMSTRING:
            case OUTER_NUMSTRING:
                drawOuterNumber(canvas, item, (ExtendedSizeParam) item.param, "0123456789", steps, null, null);
                break;
            case SIMPLE_PROGRESS:
                // An unset stepsGoal of 0 becomes 10000 so the progress division has a nonzero
                // total, unless the parameter supplies its own maximum.
                drawProgress(canvas, item, (IntValueParam) item.param, stepsGoal==0?10000:stepsGoal, steps);
                break;
            case FIX_POS_NUMSTRING:
                drawFixedNumber(canvas, item, (ElementsParam) item.param, "0123456789", steps, null);
                break;
        }
    }

    /**
     * 按设定间隔轮换帧图标
     */
    private void drawFlushEvent(Canvas canvas, WatchItem item) {
        // Only EVENT_DIAL_REFRESH and DYNAMIC_FLUSH animate; other styles draw nothing.
        switch (item.style) {
            case EVENT_DIAL_REFRESH:
            case DYNAMIC_FLUSH:
                FrameTimer timer = flushTimers.get(item);
                if(timer == null) {
                    timer = new FrameTimer();
                    flushTimers.put(item, timer);
                    IntParam intParam = (IntParam) item.param;
                    // The parameter is read as an unsigned 32-bit interval in milliseconds, so a
                    // stored -1 becomes 4294967295. Only intervals other than 0 and that all-ones
                    // value start a handler timer.
                    timer.intervalMs = intParam.value & 0xFFFFFFFFL;
                    if(timer.intervalMs != 0 && timer.intervalMs != 0xFFFFFFFFL) {
                        frameHandler.scheduleFlush(timer);
                    }
                }

                // Frames cycle through top layers; the counter advances after drawing, so each
                // step becomes visible on the following frame.
                int idx = timer.frame%item.top;
                ItemResource icon = item.layers[idx];
                drawIcon(canvas, icon, item.position.x, item.position.y);

                // Interval 0 steps once per screen-off notice; the all-ones value steps on every
                // drawn frame, about every 40 ms; any other interval steps at most once per draw
                // even if several ticks passed, because pending is a flag and not a count.
                if(timer.intervalMs == 0) {
                    if(screenTurnedOff) {
                        timer.frame++;
                    }
                } else if(timer.intervalMs >= 0xFFFFFFFFL) {
                    timer.frame++;
                } else {
                    if (timer.pending) {
                        timer.pending = false;
                        timer.frame++;
                    }
                }
                break;

        }
    }

    /**
     * Each timer is cancelled before the map is cleared; without that, queued ticks would keep
     * re-posting for timers that no longer belong to any item.
     */
    private void clearFlushTimers() {
        for(Map.Entry<WatchItem, FrameTimer> entry:flushTimers.entrySet()) {
            FrameTimer timer = entry.getValue();
            frameHandler.cancelFlush(timer);
        }
        flushTimers.clear();
    }

    /**
     * Air pressure uses the integer path; '-' and '+' are in the glyph set, and other styles draw
     * nothing.
     */
    private void drawIntegerValue(Canvas canvas, WatchItem item, int value) {
        switch (item.style) {
            case OUTER_NUMSTRING:
                drawOuterNumber(canvas, item, (ExtendedSizeParam) item.param, "0123456789-+", value, null, null);
                break;
        }
    }

    /**
     * 小数值
     *  @param value 小数值, 如距离、卡路里
     */
    private void drawDecimalValue(Canvas canvas, WatchItem item, double value) {
        switch (item.style) {
            case OUTER_NUMSTRING:
                String text;
                String pattern;
                // With 11 or more layers one decimal place is shown: the value is scaled by 10 and
                // rounded, then a point goes before the last digit. Example 3.456 gives 35, then
                // 3.5; 0.05 gives 1, then .1, then 0.1. A value rounding to 0 stays 0 without a
                // point.
                if(item.top >= 11) {
                    pattern = "0123456789.";
                    long valueInt = Math.round(value * 10);
                    text = String.format(Locale.ENGLISH, "%d", valueInt);
                    if(valueInt > 0) {
                        text = text.substring(0, text.length() - 1) + '.' + text.substring(text.length() - 1);
                        if(text.startsWith(".")) text = '0' + text;
                    }
                } else {
                    pattern = "0123456789";
                    long valueInt = Math.round(value);
                    text = String.format(Locale.ENGLISH, "%d", valueInt);
                }

                drawTextLayout(canvas, item, (SizedParam) item.param, pattern, text, null);
                break;
            case OUTER_FLOATSTRING:
                StyleParam styleParam = (StyleParam) item.param;
                // Decimal places come from styleParam.style, and the value is scaled by 10 to that
                // power and rounded. Example style 2 and 0.05 give 5, padded to 005 and split into
                // 0.05.
                long pow = 1;
                for(int i = 0; i < styleParam.style; i++) {
                    pow *= 10;
                }
                long valueInt = Math.round(pow*value);
                text = String.format(Locale.ENGLISH, "%d", valueInt);
                if(valueInt > 0) {
                    if(styleParam.style > 0) {
                        // 位数不足时补零，保证小数点前至少一位
                        while(text.length() <= styleParam.style) text = '0' + text;
                        text = text.substring(0, text.length() - styleParam.style) + '.' + text.substring(text.length() - styleParam.style);
                        if(text.startsWith(".")) text = '0' + text;
                    }
                }

                drawTextLayout(canvas, item, (SizedParam) item.param, "0123456789.", text, null);
                break;
            case FIX_POS_NUMSTRING:
                // Fixed-point form of the one-decimal rule; 44 is 4 positions of 11 glyphs.
                if(item.top == 11 || item.top >= 44) {
                    pattern = "0123456789.";
                    valueInt = Math.round(value * 10);
                    text = String.format(Locale.ENGLISH, "%d", valueInt);
                    if(valueInt > 0) {
                        text = text.substring(0, text.length() - 1) + '.' + text.substring(text.length() - 1);
                        if(text.startsWith(".")) text = '0' + text;
                    }
                } else {
                    pattern = "0123456789";
                    valueInt = Math.round(value);
                    text = String.format(Locale.ENGLISH, "%d", valueInt);
                }

                drawFixedText(canvas, item, (ElementsParam) item.param, pattern, text, null);
                break;
            case SIMPLE_PROGRESS:
                long total;
                // Goal and value are both scaled by 1000 and rounded so fractional amounts divide
                // as longs: 3.5 of a 7.0 goal becomes 3500 of 7000. Goals below 1e-6 count as
                // unset and fall back to 7.0 for distance and 300.0 for calories.
                if(item.type == ItemType.DYNAMIC_DISTANCES) {
                    total = Math.round((distanceGoal<1e-6?7.0:distanceGoal)*1000);
                } else { // 默认是卡路里
                    total = Math.round((caloriesGoal<1e-6?300.0:caloriesGoal)*1000);
                }
                drawProgress(canvas, item, (IntValueParam) item.param, total, Math.round(value*1000));
                break;
        }
    }

    /**
     * 外置数字
     * @param value 待显示的数值
     */
    private void drawOuterNumber(Canvas canvas, WatchItem item, ExtendedSizeParam param, String pattern, long value, Character c0, Integer length) {
        // Passes straight through; ExtendedSizeParam is accepted where drawTextNumber expects a
        // SizedParam.
        drawTextNumber(canvas, item, param, pattern, value, c0, length);
    }

    /**
     * 把数值转成文本后按文本绘制，可附加一个结尾字符
     */
    private void drawTextNumber(Canvas canvas, WatchItem item, SizedParam param, String pattern, long value, Character c0, Integer length) {
        // c0, when given, is appended after the digits and must also be in pattern.
        String text = String.format(Locale.ENGLISH, "%d", value);
        text += c0 == null ? "":c0;
        drawTextLayout(canvas, item, param, pattern, text, length);
    }

    /**
     * <p>根据对齐方式排列文本
     * @param pattern 字符集，字符在其中的位置即图标序号
     * @param length  输出长度
     */
    private void drawTextLayout(Canvas canvas, WatchItem item, SizedParam param, String pattern, String text, Integer length) {
        // The glyph layer is the character's index in pattern. length, or param.type when null, is
        // the padded character count used only by the centred and right or bottom aligns. Example:
        // four slots of width 10 and text 25 give a box of 40 and text of 20, so centring moves x
        // by 10 and right alignment by 20.
        float xActual = item.position.x;
        float yActual = item.position.y;
        // Unit step per glyph along x or y; an unrecognised align leaves both at 0, so all glyphs
        // are drawn at the start point.
        float xOffset = 0, yOffset = 0;
        switch (param.align) {
            case VERTICAL:
                yOffset = 1;
                break;
            case HORIZONTAL:
                xOffset = 1;
                break;
            case HORIZONTAL_CENTER:
                float width = measureWidthPadded(item, pattern, text, length==null?param.type:length);
                float left = measureWidth(item, pattern, text);
                xActual += (width-left)/2;
                xOffset = 1;
                break;
            case VERTICAL_CENTER:
                float height = measureHeightPadded(item, pattern, text, length==null?param.type:length);
                float up = measureHeight(item, pattern, text);
                yActual += (height-up)/2;
                yOffset = 1;
                break;
            case HORIZONTAL_RIGHT:
                width = measureWidthPadded(item, pattern, text, length==null?param.type:length);
                left = measureWidth(item, pattern, text);
                xActual += width-left;
                xOffset = 1;
                break;
            case VERTICAL_BOTTOM:
                height = measureHeightPadded(item, pattern, text, length==null?param.type:length);
                up = measureHeight(item, pattern, text);
                yActual += height-up;
                yOffset = 1;
                break;
            default:
                break;
        }

        for(char c : text.toCharArray()) {
            ItemResource view = item.layers[pattern.indexOf(c)];
            drawIcon(canvas, view, xActual, yActual);
            xActual += view.width * xOffset;
            yActual += view.height * yOffset;
        }
    }

    /**
     * <p>按当前值占总量的比例选取一帧图标显示
     * @param maxValue 总量，参数值为-1时使用
     * @param currentValue 当前值
     */
    private void drawProgress(Canvas canvas, WatchItem item, IntValueParam param, long maxValue, long currentValue) {
        // A parameter value of -1 means the caller's maximum applies; any other value overrides
        // it.
        maxValue = param.value==-1?maxValue:param.value;

        drawProgressValue(canvas, item, maxValue, currentValue);
    }

    private void drawProgressValue(Canvas canvas, WatchItem item, long maxValue, long currentValue) {
        // Multiplying before dividing keeps precision: 7500 steps of 10000 on 10 layers gives 7.
        // Values at or above the maximum are capped to the last layer; maxValue must not be 0,
        // since long division by zero throws.
        long index = currentValue*item.top/maxValue;
        if(index >= item.top) index = item.top - 1;
        ItemResource view = item.layers[(int) index];
        drawIcon(canvas, view, item.position.x, item.position.y);
    }

    private void drawFixedNumber(Canvas canvas, WatchItem item, ElementsParam param, String pattern, long value, Integer length) {
        // Digits are unpadded; a null length lets drawFixedText fall back to param.type.
        String text = String.format(Locale.ENGLISH, "%d", value);
        drawFixedText(canvas, item, param, pattern, text, length);
    }

    /**
     * <p>元件坐标固定的情况下，文本定点显示
     * @param pattern 字符集，字符在其中的位置即图标序号
     * @param length  输出长度
     */
    private void drawFixedText(Canvas canvas, WatchItem item, ElementsParam param, String pattern, String text,Integer length) {
        // 图标数不少于字符集的两倍时，每个位置使用各自的一组图标
        int direction = item.top/pattern.length();
        // Example: a 10-digit pattern and 20 layers give direction 2, so each position has its own
        // set of 10, and '7' at position 1 uses layer 10 + 7 = 17. With fewer than twice the
        // pattern's layers, all positions share layers 0 to 9.
        if(direction < 1) direction = 1;
        int offset = pattern.length();
        if(direction == 1) {
            offset = 0;
        }
        // Characters past length are not drawn, and param.points needs an entry for each position
        // that is drawn.
        length = length == null ? param.type:length;
        for(int i = 0; i < text.length() && i < length; i ++) {
            int idx = offset*i + pattern.indexOf(text.charAt(i));
            ItemResource view = item.layers[idx];
            drawIcon(canvas, view, param.points[i].x, param.points[i].y);
        }
    }

    /**
     * Translate first, then scale, so the position is in design pixels and scales together with
     * the bitmap: x 100 at scale 1.5 lands at 150.
     */
    private void drawIcon(Canvas canvas, ItemResource view, float xActual, float yActual) {
        matrix.reset();
        matrix.postTranslate(xActual, yActual);
        matrix.postScale(scale, scale);
        canvas.drawBitmap(view.bitmap, matrix, null);
    }

    /**
     * drawIcon的镜像拓展
     * <p>偏移参考为LEFT和TOP
     * @param xLock 是否x轴镜像
     * @param yLock 是否y轴镜像
     */
    private void drawIconFlipped(Canvas canvas, ItemResource view, float xActual, float yActual, boolean xLock, boolean yLock) {
        // Mirroring flips the bitmap onto the negative side of its origin; adding its scaled size
        // back in the translation keeps xActual, yActual as the top-left corner of the flipped
        // image.
        float xAxis = xLock? -1:1;
        float yAxis = yLock? -1:1;
        float xPost = xActual*scale + (view.width*scale)*(xLock?1:0);
        float yPost = yActual*scale + (view.height*scale)*(yLock?1:0);
        matrix.reset();
        matrix.postScale(xAxis*scale, yAxis*scale);
        matrix.postTranslate(xPost, yPost);
        canvas.drawBitmap(view.bitmap, matrix, null);
    }
    
    /**
     * 绕图标中心旋转后绘制
     *  @param xPivotOffset x方向偏移
     */
    private void drawIconRotated(Canvas canvas, ItemResource view, float xPivotOffset, float yPivotOffset, float angle) {
        // The pivot is the bitmap's pixel centre and rotation comes before translate and scale, so
        // the image turns in place and then moves to the item position.
        matrix.reset();
        matrix.postRotate(angle, view.bitmap.getWidth()*0.5f, view.bitmap.getHeight()*0.5f);
        matrix.postTranslate(xPivotOffset, yPivotOffset);
        matrix.postScale(scale, scale);
        canvas.drawBitmap(view.bitmap, matrix, null);
    }

    /**
     * 镜像绘制<p>
     * <li>左上为(0,0)<br>
     * <li>先旋转，再镜像翻转，再偏移<br>
     * @param xActual 偏移坐标x
     * @param yActual 偏移坐标y
     * @param rotate 是否旋转90°
     * @param xLock 是否x轴镜像
     * @param yLock 是否y轴镜像
     */
    private void drawIconMirrored(Canvas canvas, ItemResource view, float xActual, float yActual, boolean rotate, boolean xLock, boolean yLock) {
        // After a 90-degree turn about (0,0) the image spans x from -height to 0 and y from 0 to
        // width; the added height or width, applied before the sign flips, brings it back so
        // xActual, yActual stays its top-left corner. Example: unmirrored rotation with height 20
        // and x 5 spans 5 to 25.
        matrix.reset();
        if(rotate) {
            matrix.postRotate(90);
            if(!xLock) {
                xActual += view.height;
            }
            if(yLock) {
                yActual += view.width;
            }
        } else {
            if(xLock) {
                xActual += view.width;
            }
            if(yLock) {
                yActual += view.height;
            }
        }
        matrix.postScale(xLock? -scale:scale, yLock? -scale:scale);
        matrix.postTranslate(xActual*scale, yActual*scale);
        canvas.drawBitmap(view.bitmap, matrix, null);
    }

    /**
     * Cancels the old face's frame timers so the new items start at frame 0, and requests layout
     * so onMeasure recomputes the scale from the new header.
     */
    public void setWatchFace(Face watchFace) {
        this.watchFace = watchFace;
        clearFlushTimers();
        requestLayout();
    }

    /**
     * Setters only store the value; nothing is invalidated here, and the running refresh loop
     * shows the new value on its next frame.
     */
    public void setSteps(long steps) {
        this.steps = steps;
    }

    public void setStepsGoal(long stepsGoal) {
        this.stepsGoal = stepsGoal;
    }

    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setCalories(double cal) {
        this.calories = cal;
    }

    public void setWeatherPhenomenon(int weatherPhenomenon) {
        this.weatherPhenomenon = weatherPhenomenon;
    }

    public void setWeatherTemperatureCurrent( int weatherTemperatureCurrent) {
        this.weatherTemperatureCurrent = weatherTemperatureCurrent;
    }

    public void setWeatherTemperatureLow(int weatherTemperatureLow) {
        this.weatherTemperatureLow = weatherTemperatureLow;
    }

    public void setWeatherTemperatureHigh(int weatherTemperatureHigh) {
        this.weatherTemperatureHigh = weatherTemperatureHigh;
    }

    public void setHourModeIs12(boolean is12) {
        hourModeIs12 = is12;
    }

    public void setDistanceGoal(double distanceGoal) {
        this.distanceGoal = distanceGoal;
    }

    public void setCaloriesGoal(double caloriesGoal) {
        this.caloriesGoal = caloriesGoal;
    }

    public void setBtConnected(boolean btConnected) {
        this.btConnected = btConnected;
    }

    public void setUseMetric(boolean useMetric) {
        this.useMetric = useMetric;
    }

    public void setLanguageMode(int language) {
        this.languageMode = language;
    }

    /**
     * Raises the one-shot flag consumed by the next onDraw.
     */
    public void setScreenTurnedOffOnce(boolean screenTurnedOff) {
        this.screenTurnedOff = screenTurnedOff;
    }

    /**
     * Without a face the default measuring applies. Otherwise each axis is sized from the design
     * size under its spec, the smaller ratio becomes scale, and when it differs from 1 by more
     * than 1% the size is rebuilt as design times scale so the view matches the drawn face.
     * Example: 240x240 design under EXACTLY 480x400 gives scale 1.667 and a 400x400 view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        redrawPending = true;
        if(watchFace == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        designWidth = watchFace.header.getWidth();
        designHeight = watchFace.header.getHeight();
        viewWidth = measureSize(designWidth, widthMeasureSpec);
        viewHeight = measureSize(designHeight, heightMeasureSpec);

        scale = Math.min(viewWidth*1f/designWidth, viewHeight*1f/designHeight);
        if(Math.abs(scale - 1) > 0.01) {
            viewWidth = Math.round(designWidth * scale);
            viewHeight = Math.round(designHeight * scale);
        }

        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * AT_MOST caps the design size at the limit, EXACTLY takes the limit, and UNSPECIFIED keeps
     * the design size.
     */
    private static int measureSize(int designSize, int measureSpec) {
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.AT_MOST:
                return Math.min(designSize, specSize);
            case MeasureSpec.EXACTLY:
                return specSize;
            case MeasureSpec.UNSPECIFIED:
            default:
                return designSize;
        }
    }

}
