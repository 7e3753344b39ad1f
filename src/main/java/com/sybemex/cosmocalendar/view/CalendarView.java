/*
 * Shows a scrolling grid of day cells, seven to a row, where taps toggle days in a
 * MultipleSelectionManager that this view also listens to. buildDays fills one flat list of Days
 * in whole weeks, and DaysAdapter binds each cell from it: the day number, a weekend text colour,
 * a background only when the day is selected, and an icon on today. Every selection change calls
 * update, which rebinds the whole grid. The protected day lists only choose which colour a
 * selected day gets.
 */
package com.sybemex.cosmocalendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybemex.cosmocalendar.model.Day;
import com.sybemex.cosmocalendar.selection.BaseSelectionManager;
import com.sybemex.cosmocalendar.selection.MultipleSelectionManager;
import com.sybemex.cosmocalendar.selection.OnDaySelectedListener;
import com.sybemex.cosmocalendar.utils.SelectionDrawType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Days in a grid of weeks, from a year before this month to a year after it. Tapping a day
 * toggles it in the selection manager and calls daySelected. A selected day is drawn by the kind
 * of list that holds it (SelectionDrawType).
 */
public class CalendarView extends LinearLayout implements OnDaySelectedListener {
    private static final String TAG = "CalendarView";

    /**
     * Filled from outside or by subclasses and only read by getDrawType. Nothing watches them, so
     * call update after changing them.
     */
    protected List<Day> MenstruationList = new ArrayList<>();
    protected List<Day> FutureMenstruationList = new ArrayList<>();
    protected List<Day> PastMenstruationList = new ArrayList<>();
    protected List<Day> EditPastMenstruationList = new ArrayList<>();
    protected List<Day> EditMenstruationStartList = new ArrayList<>();
    protected List<Day> EditFutureMenstruationList = new ArrayList<>();
    protected List<Day> EditMenstruationList = new ArrayList<>();
    protected List<Day> OvulationList = new ArrayList<>();
    protected List<Day> OvulationDaysList = new ArrayList<>();

    /**
     * Passing this makes every toggle and clear call onDaySelected and so redraw the grid.
     */
    private final MultipleSelectionManager selectionManager = new MultipleSelectionManager(this);
    private final List<Day> days = new ArrayList<>();
    private final DaysAdapter adapter = new DaysAdapter();
    private RecyclerView recyclerView;
    private int firstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private int currentDayIconRes;
    private int weekendDayTextColor = Color.RED;

    public CalendarView(Context context) {
        super(context);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        recyclerView = new RecyclerView(context);
        // Seven columns make each row one week. This holds only because buildDays starts on
        // firstDayOfWeek and stops just before one.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 7));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        buildDays();
    }

    private void buildDays() {
        days.clear();
        Calendar day = Calendar.getInstance();
        // Starts from the first of the current month, one year back.
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.YEAR, -1);
        // Steps back to the start of that week. For example, if that first is a Thursday and weeks
        // start on Monday, it moves three days earlier.
        while (day.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
            day.add(Calendar.DATE, -1);
        }
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);
        // Keeps going until the day is past one year from now and also falls on a week start, so
        // the last row is complete; that week-start day itself is not added.
        while (!day.after(end) || day.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
            days.add(new Day(day));
            day.add(Calendar.DATE, 1);
        }
        adapter.notifyDataSetChanged();
        // Day equality is by date, so this finds today's cell, which always lies inside the range.
        recyclerView.scrollToPosition(days.indexOf(new Day(Calendar.getInstance())));
    }

    public boolean getShowLogs() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /**
     * Redraws every day from the selection and the lists.
     */
    public void update() {
        adapter.notifyDataSetChanged();
    }

    public BaseSelectionManager getSelectionManager() {
        return selectionManager;
    }

    public void setCurrentDayIconRes(int currentDayIconRes) {
        this.currentDayIconRes = currentDayIconRes;
        update();
    }

    public void setWeekendDayTextColor(int weekendDayTextColor) {
        this.weekendDayTextColor = weekendDayTextColor;
        update();
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        // The grid must be rebuilt because cell positions depend on the week start, which also
        // scrolls back to today. Selections survive because they are matched by date.
        buildDays();
    }

    /**
     * Called after a tap has toggled the day.
     */
    public void daySelected(View view, RecyclerView.Adapter adapter, Day day, int adapterPosition) {
    }

    public void clearSelections() {
        selectionManager.clearSelections();
    }

    @Override
    public void onDaySelected() {
        update();
    }

    /**
     * The kind a selected day is drawn as: the first list that holds it, in this order.
     */
    private SelectionDrawType getDrawType(Day day) {
        // The first list that holds the day wins: a day in both EditMenstruationStartList and
        // MenstruationList draws as EDIT_START_MENSTRUATION. contains uses Day equality, so any
        // Day on the same date matches.
        if (EditMenstruationStartList.contains(day)) return SelectionDrawType.EDIT_START_MENSTRUATION;
        if (EditMenstruationList.contains(day)) return SelectionDrawType.EDIT_MENSTRUATION;
        if (EditPastMenstruationList.contains(day)) return SelectionDrawType.EDIT_PAST_MENSTRUATION;
        if (EditFutureMenstruationList.contains(day)) return SelectionDrawType.EDIT_FUTURE_MENSTRUATION;
        // Current and past menstruation days share one draw type.
        if (MenstruationList.contains(day) || PastMenstruationList.contains(day)) return SelectionDrawType.MENSTRUATION;
        if (FutureMenstruationList.contains(day)) return SelectionDrawType.FUTURE_MENSTRUATION;
        if (OvulationDaysList.contains(day)) return SelectionDrawType.OVULATION_DAY;
        if (OvulationList.contains(day)) return SelectionDrawType.OVULATION;
        // A selected day in no list still gets a background, in the DEFAULT colour.
        return SelectionDrawType.DEFAULT;
    }

    /**
     * Each draw type maps to its own fixed opaque colour; DEFAULT and any unlisted value share the
     * last one.
     */
    private static int colorOf(SelectionDrawType type) {
        switch (type) {
            case MENSTRUATION: return 0xFFE53935;
            case FUTURE_MENSTRUATION: return 0xFFF8BBD0;
            case EDIT_START_MENSTRUATION: return 0xFF880E4F;
            case EDIT_MENSTRUATION: return 0xFFD81B60;
            case EDIT_FUTURE_MENSTRUATION: return 0xFFF48FB1;
            case EDIT_PAST_MENSTRUATION: return 0xFFB71C1C;
            case OVULATION: return 0xFF81D4FA;
            case OVULATION_DAY: return 0xFF0277BD;
            default: return 0xFFBDBDBD;
        }
    }

    private class DaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            view.setGravity(Gravity.CENTER);
            // The value is in pixels, not density-scaled units.
            view.setMinHeight(96);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Day day = days.get(position);
            TextView view = (TextView) holder.itemView;
            Calendar calendar = day.getCalendar();
            view.setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
            int weekday = calendar.get(Calendar.DAY_OF_WEEK);
            // Saturday and Sunday take the weekend colour whatever the first day of the week is.
            view.setTextColor(weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? weekendDayTextColor : Color.DKGRAY);
            // Unselected days stay transparent even when they appear in a list.
            view.setBackgroundColor(selectionManager.isDaySelected(day) ? colorOf(getDrawType(day)) : Color.TRANSPARENT);
            boolean today = day.equals(new Day(Calendar.getInstance()));
            // Puts the icon above the number for today only; a resource id of 0, the default,
            // shows no icon.
            view.setCompoundDrawablesWithIntrinsicBounds(0, today ? currentDayIconRes : 0, 0, 0);
            view.setOnClickListener(v -> {
                // Reads the position at tap time, because the holder may have been rebound or
                // moved since binding. NO_POSITION means a layout update is pending, so the tap is
                // dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                Day tapped = days.get(adapterPosition);
                // The toggle comes first, so daySelected runs after the listener has already asked
                // for a redraw.
                selectionManager.toggleDay(tapped);
                daySelected(v, DaysAdapter.this, tapped, adapterPosition);
            });
        }

        @Override
        public int getItemCount() {
            return days.size();
        }
    }
}
