/*
 * Marks ranges of days in category lists held by the base CalendarView (menstruation, future,
 * past, the edit variants and ovulation) and forces each marked day into the selected state of one
 * shared MultipleSelectionManager. Each public setter delegates to a private add method for its
 * category and then calls update once to redraw. The add methods fetch the selection manager
 * lazily through init, and the clear methods use that manager once their list holds entries.
 * Ovulation days outrank ovulation period days on the same date. Taps are passed to a registered
 * listener instead of the base class.
 */
package com.sybemex.cosmocalendar.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.sybemex.cosmocalendar.model.Day;
import com.sybemex.cosmocalendar.model.Period;
import com.sybemex.cosmocalendar.selection.MultipleSelectionManager;
import com.sybemex.cosmocalendar.selection.OnDayTappedListener;
import com.sybemex.customizablecalendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WomenCalendarView extends CalendarView {

    /**
     * Receives forwarded taps from daySelected; while it is null, taps are dropped.
     */
    private OnDayTappedListener listener;
    /**
     * Null until init runs. Every category uses this one manager, so a date that appears in two
     * lists has a single selected state.
     */
    private MultipleSelectionManager multipleSelectionManager;


    public WomenCalendarView(Context context) {
        super(context);
    }

    public WomenCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public WomenCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WomenCalendarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces any listener set earlier; passing null stops taps from being forwarded.
     */
    public void setOnDaySelectedListener(OnDayTappedListener listener) {
        this.listener = listener;
    }

    /**
     * Appends days consecutive dates starting at startDay to MenstruationList and leaves each one
     * selected. The Calendar passed in is changed in place: with days = 3 from the 10th it ends on
     * the 12th.
     */
    private void addMenstruationPeriod(Calendar startDay, int days) {
        // Calendar.MONTH is zero-based, hence the + 1 so the log shows the usual month number.
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "addMenstruationPeriod start: " + startDay.get(Calendar.DAY_OF_MONTH) + "." + (startDay.get(Calendar.MONTH) + 1) + "." + startDay.get(Calendar.YEAR) + " days: " + days);
        // initialization on first call
        init();
        // Steps back one day so that the increment at the top of the loop makes the first date
        // added the start day itself. For days = 0 the loop does not run and the Calendar is left
        // one day before the start.
        startDay.add(Calendar.DATE, -1);
        for (int i = 0; i < days; i++) {
            startDay.add(Calendar.DATE, 1);
            MenstruationList.add(new Day(startDay));
            Day selectedDay = new Day(startDay);
            // Deselect-then-select leaves the day selected whatever its earlier state. A single
            // toggle on an already selected day would deselect it.
            if (multipleSelectionManager.isDaySelected(selectedDay)) {
                multipleSelectionManager.toggleDay(selectedDay);
            }
            multipleSelectionManager.toggleDay(selectedDay);
        }
    }

    /**
     * Adds one period and redraws right away.
     */
    public void setMenstruationPeriod(Calendar startDay, int days) {
        addMenstruationPeriod(startDay, days);
        this.update();
    }

    public void setMenstruationPeriods(ArrayList<Period> list) {
        // Null or empty input returns without calling update.
        if (list == null || list.size() == 0)
            return;
        // All periods are added first, so the view is redrawn once for the whole list.
        for (int i = 0; i < list.size(); i++) {
            addMenstruationPeriod(list.get(i).getStartDay(), list.get(i).getDays());
        }
        this.update();
    }

    /**
     * Same walk as addMenstruationPeriod, but into FutureMenstruationList. The caller's Calendar
     * moves forward in the same way.
     */
    private void addFutureMenstruationPeriod(Calendar startDay, int days) {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "addFutureMenstruationPeriod start: " + startDay.get(Calendar.DAY_OF_MONTH) + "." + (startDay.get(Calendar.MONTH) + 1) + "." + startDay.get(Calendar.YEAR) + " days: " + days);
        // initialization on first call
        init();
        // Backs up one day so the first loop increment lands on the start day.
        startDay.add(Calendar.DATE, -1);
        for (int i = 0; i < days; i++) {
            startDay.add(Calendar.DATE, 1);
            FutureMenstruationList.add(new Day(startDay));
            Day selectedDay = new Day(startDay);
            // Ends with the day selected even if it was already selected, for example by another
            // category.
            if (multipleSelectionManager.isDaySelected(selectedDay)) {
                multipleSelectionManager.toggleDay(selectedDay);
            }
            multipleSelectionManager.toggleDay(selectedDay);
        }
    }

    /**
     * Adds one future period, then redraws.
     */
    public void setFutureMenstruationPeriod(Calendar startDay, int days) {
        addFutureMenstruationPeriod(startDay, days);
        this.update();
    }

    public void setFutureMenstruationPeriods(ArrayList<Period> list) {
        // Nothing happens and no redraw occurs for a null or empty list.
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            addFutureMenstruationPeriod(list.get(i).getStartDay(), list.get(i).getDays());
        }
        this.update();
    }

    /**
     * The start date is not stepped back here because it is recorded before the loop, which then
     * advances first. The caller's Calendar ends on start + days - 1 when days ≥ 1.
     */
    private void addEditMenstruationPeriod(Calendar startDay, int days) {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "addEditMenstruationPeriod start: " + startDay.get(Calendar.DAY_OF_MONTH) + "." + (startDay.get(Calendar.MONTH) + 1) + "." + startDay.get(Calendar.YEAR) + " days: " + days);
        // initialization on first call
        init();
        // The start day goes to its own list and ends up selected, the same way as the days below.
        // Only the remaining days - 1 days go to EditMenstruationList, so days = 5 gives the start
        // day plus four days, and days <= 1 gives just the start day.
        EditMenstruationStartList.add(new Day(startDay));
        Day selectedStartDay = new Day(startDay);
        if (multipleSelectionManager.isDaySelected(selectedStartDay)) {
            multipleSelectionManager.toggleDay(selectedStartDay);
        }
        multipleSelectionManager.toggleDay(selectedStartDay);

        // For days = 1 or less this loop does not run, so EditMenstruationList receives nothing.
        for (int i = 0; i < days - 1; i++) {
            startDay.add(Calendar.DATE, 1);
            EditMenstruationList.add(new Day(startDay));
            Day selectedDay = new Day(startDay);
            if (multipleSelectionManager.isDaySelected(selectedDay)) {
                multipleSelectionManager.toggleDay(selectedDay);
            }
            multipleSelectionManager.toggleDay(selectedDay);
        }
    }

    /**
     * Adds one edit period, then redraws.
     */
    public void setEditMenstruationPeriod(Calendar startDay, int days) {
        addEditMenstruationPeriod(startDay, days);
        this.update();
    }

    public void setEditMenstruationPeriods(ArrayList<Period> list) {
        // Null or empty input leaves the view untouched.
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            addEditMenstruationPeriod(list.get(i).getStartDay(), list.get(i).getDays());
        }
        this.update();
    }

    /**
     * Writes into PastMenstruationList with the same day walk and forced selection as the other
     * period adders. It changes the caller's Calendar in place.
     */
    private void addPastMenstruationPeriod(Calendar startDay, int days) {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "addPastMenstruationPeriod start: " + startDay.get(Calendar.DAY_OF_MONTH) + "." + (startDay.get(Calendar.MONTH) + 1) + "." + startDay.get(Calendar.YEAR) + " days: " + days);
        // initialization on first call
        init();
        // Backs up one day so the first iteration adds the start day.
        startDay.add(Calendar.DATE, -1);
        for (int i = 0; i < days; i++) {
            startDay.add(Calendar.DATE, 1);
            PastMenstruationList.add(new Day(startDay));
            Day selectedDay = new Day(startDay);
            if (multipleSelectionManager.isDaySelected(selectedDay)) {
                multipleSelectionManager.toggleDay(selectedDay);
            }
            multipleSelectionManager.toggleDay(selectedDay);
        }
    }

    /**
     * Adds one past period, then redraws.
     */
    public void setPastMenstruationPeriod(Calendar startDay, int days) {
        addPastMenstruationPeriod(startDay, days);
        this.update();
    }

    public void setPastMenstruationPeriods(ArrayList<Period> list) {
        // Returns early on a null or empty list, with no redraw.
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            addPastMenstruationPeriod(list.get(i).getStartDay(), list.get(i).getDays());
        }
        this.update();
    }

    /**
     * Same walk into EditPastMenstruationList; the Calendar passed in ends on the last date added.
     */
    private void addEditPastMenstruationPeriod(Calendar startDay, int days) {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "addEditPastMenstruationPeriod start: " + startDay.get(Calendar.DAY_OF_MONTH) + "." + (startDay.get(Calendar.MONTH) + 1) + "." + startDay.get(Calendar.YEAR) + " days: " + days);
        // initialization on first call
        init();
        // Backs up one day so the first increment yields the start date.
        startDay.add(Calendar.DATE, -1);
        for (int i = 0; i < days; i++) {
            startDay.add(Calendar.DATE, 1);
            EditPastMenstruationList.add(new Day(startDay));
            Day selectedDay = new Day(startDay);
            if (multipleSelectionManager.isDaySelected(selectedDay)) {
                multipleSelectionManager.toggleDay(selectedDay);
            }
            multipleSelectionManager.toggleDay(selectedDay);
        }
    }

    /**
     * Adds one period, then redraws.
     */
    public void setEditPastMenstruationPeriod(Calendar startDay, int days) {
        addEditPastMenstruationPeriod(startDay, days);
        this.update();
    }

    public void setEditPastMenstruationPeriods(ArrayList<Period> list) {
        // A null or empty list is ignored.
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            addEditPastMenstruationPeriod(list.get(i).getStartDay(), list.get(i).getDays());
        }
        this.update();
    }

    /**
     * Same walk into EditFutureMenstruationList, mutating the caller's Calendar.
     */
    private void addEditFutureMenstruationPeriod(Calendar startDay, int days) {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "addEditFutureMenstruationPeriod start: " + startDay.get(Calendar.DAY_OF_MONTH) + "." + (startDay.get(Calendar.MONTH) + 1) + "." + startDay.get(Calendar.YEAR) + " days: " + days);
        // initialization on first call
        init();
        // Backs up one day so the loop's first increment gives the start date.
        startDay.add(Calendar.DATE, -1);
        for (int i = 0; i < days; i++) {
            startDay.add(Calendar.DATE, 1);
            EditFutureMenstruationList.add(new Day(startDay));
            Day selectedDay = new Day(startDay);
            if (multipleSelectionManager.isDaySelected(selectedDay)) {
                multipleSelectionManager.toggleDay(selectedDay);
            }
            multipleSelectionManager.toggleDay(selectedDay);
        }
    }

    /**
     * Adds one period, then redraws.
     */
    public void setEditFutureMenstruationPeriod(Calendar startDay, int days) {
        addEditFutureMenstruationPeriod(startDay, days);
        this.update();
    }

    public void setEditFutureMenstruationPeriods(ArrayList<Period> list) {
        // A null or empty list returns without redrawing.
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            addEditFutureMenstruationPeriod(list.get(i).getStartDay(), list.get(i).getDays());
        }
        this.update();
    }

    /**
     * Like the other period adders, except that dates already present in OvulationDaysList are
     * skipped. Those dates are neither added to OvulationList nor toggled, so an ovulation day
     * keeps precedence over a period covering it.
     */
    private void addOvulationPeriod(Calendar startDay, int days) {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "addOvulationPeriod start: " + startDay.get(Calendar.DAY_OF_MONTH) + "." + (startDay.get(Calendar.MONTH) + 1) + "." + startDay.get(Calendar.YEAR) + " days: " + days);
        // initialization on first call
        init();
        // Backs up one day so the first iteration checks the start date.
        startDay.add(Calendar.DATE, -1);
        for (int i = 0; i < days; i++) {
            startDay.add(Calendar.DATE, 1);
            boolean exist = false;
            if (OvulationDaysList != null && OvulationDaysList.size() != 0) {
                for (Day day : OvulationDaysList) {
                    // Dates are compared by day-of-year and year only, so time of day does not
                    // matter. For example, 14 March at 08:00 matches 14 March at 23:00.
                    if (day.getCalendar().get(Calendar.DAY_OF_YEAR) == startDay.get(Calendar.DAY_OF_YEAR) && day.getCalendar().get(Calendar.YEAR) == startDay.get(Calendar.YEAR))
                        exist = true;
                }
            }
            // Skipped dates keep whatever selection state they had.
            if (!exist) {
                OvulationList.add(new Day(startDay));
                Day selectedDay = new Day(startDay);
                if (multipleSelectionManager.isDaySelected(selectedDay)) {
                    multipleSelectionManager.toggleDay(selectedDay);
                }
                multipleSelectionManager.toggleDay(selectedDay);
            }
        }
    }

    public void setOvulationPeriod(Calendar startDay, int days) {
        addOvulationPeriod(startDay, days);
        this.update();
    }

    public void setOvulationPeriods(ArrayList<Period> list) {
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            addOvulationPeriod(list.get(i).getStartDay(), list.get(i).getDays());
        }
        this.update();
    }

    /**
     * Records a single ovulation day. If that date is already selected and also sits in
     * OvulationList, one matching entry is removed from OvulationList, so the date stays in only
     * the day list.
     */
    private void addOvulationDay(Calendar calendar) {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "addOvulationDay day: " + calendar.get(Calendar.DAY_OF_MONTH) + "." + (calendar.get(Calendar.MONTH) + 1) + "." + calendar.get(Calendar.YEAR));
        // initialization on first call
        init();
        OvulationDaysList.add(new Day(calendar));
        Day selectedDay = new Day(calendar);

        // The OvulationList cleanup runs only when the date is already selected. An unselected
        // date that is present in OvulationList stays in that list.
        if (multipleSelectionManager.isDaySelected(selectedDay)) {
            if (OvulationList != null && OvulationList.size() != 0) {
                Day existDay = null;
                for (Day day : OvulationList) {
                    // The loop keeps the last match, and only one entry is removed, even if
                    // OvulationList holds the same date more than once.
                    if (day.getCalendar().get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) && day.getCalendar().get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
                        existDay = day;
                }
                if (existDay != null)
                    OvulationList.remove(existDay);
            }
            // Turning the date off here lets the toggle below turn it back on, so it ends selected
            // in both branches.
            multipleSelectionManager.toggleDay(selectedDay);
        }
        multipleSelectionManager.toggleDay(selectedDay);

    }


    /**
     * Adds one ovulation day, then redraws.
     */
    public void setOvulationDay(Calendar calendar) {
        addOvulationDay(calendar);
        this.update();
    }

    /**
     * A null or empty list returns without update; otherwise each date is added and the view is
     * redrawn once.
     */
    public void setOvulationDays(ArrayList<Calendar> list) {
        if (list == null || list.size() == 0)
            return;
        for (int i = 0; i < list.size(); i++) {
            addOvulationDay(list.get(i));
        }
        this.update();
    }

    /**
     * Does not call the base implementation. It forwards only the view and the day, and ignores
     * the adapter and position.
     */
    @Override
    public void daySelected(View view, RecyclerView.Adapter adapter, Day day, int adapterPosition) {
        if (this.listener != null)
            this.listener.daySelected(view, day);
    }

    /**
     * Runs its body only while the manager is null, so the current-day icon and black weekend text
     * are applied once. Each add method calls it first.
     */
    public void init() {
        if (multipleSelectionManager == null) {
            // The base class's selection manager must be a MultipleSelectionManager; any other
            // type makes this cast throw ClassCastException.
            multipleSelectionManager = (MultipleSelectionManager) getSelectionManager();
            this.setCurrentDayIconRes(R.drawable.ic_today);
            this.setWeekendDayTextColor(Color.BLACK);
        }
    }

    /**
     * true makes Monday the first column; false makes it Sunday.
     */
    public void setStartOfWeek(boolean isMonday) {
        if (isMonday) {
            this.setFirstDayOfWeek(Calendar.MONDAY);
        } else {
            this.setFirstDayOfWeek(Calendar.SUNDAY);
        }
    }

    /**
     * Removes only those MenstruationList entries whose date is currently selected, and deselects
     * them. Entries that are not selected stay in the list.
     */
    public void clearMenstruationPeriod() {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "clearMenstruationPeriod start... ");
        if (MenstruationList != null && MenstruationList.size() != 0) {
            // Walks backwards so that remove(i) does not shift the entries still to be visited.
            for (int i = MenstruationList.size() - 1; i >= 0; i--) {
                Day day = MenstruationList.get(i);
                // If a date also belongs to another list, deselecting it here means a later clear
                // of that other list sees it as unselected and leaves it there.
                if (multipleSelectionManager.isDaySelected(day)) {
                    MenstruationList.remove(i);
                    multipleSelectionManager.toggleDay(day);
                }
            }
            // The view is redrawn only when the list had entries.
            this.update();
        }
    }

    /**
     * Same selected-only removal for FutureMenstruationList.
     */
    public void clearFutureMenstruationPeriod() {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "clearFutureMenstruationPeriod start... ");
        if (FutureMenstruationList != null && FutureMenstruationList.size() != 0) {
            // Iterates from the end so index-based removal stays correct.
            for (int i = FutureMenstruationList.size() - 1; i >= 0; i--) {
                Day day = FutureMenstruationList.get(i);
                if (multipleSelectionManager.isDaySelected(day)) {
                    FutureMenstruationList.remove(i);
                    multipleSelectionManager.toggleDay(day);
                }
            }
            this.update();
        }
    }

    /**
     * Clears both edit lists: first the start days, then the remaining days.
     */
    public void clearEditMenstruationPeriod() {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "clearEditMenstruationPeriod start... ");
        if (EditMenstruationStartList != null && EditMenstruationStartList.size() != 0) {
            // Backwards loop so removal by index skips nothing.
            for (int i = EditMenstruationStartList.size() - 1; i >= 0; i--) {
                Day day = EditMenstruationStartList.get(i);
                if (multipleSelectionManager.isDaySelected(day)) {
                    EditMenstruationStartList.remove(i);
                    multipleSelectionManager.toggleDay(day);
                }
            }
        }

        if (EditMenstruationList != null && EditMenstruationList.size() != 0) {
            for (int i = EditMenstruationList.size() - 1; i >= 0; i--) {
                Day day = EditMenstruationList.get(i);
                if (multipleSelectionManager.isDaySelected(day)) {
                    EditMenstruationList.remove(i);
                    multipleSelectionManager.toggleDay(day);
                }
            }
        }
        // Unlike the other clear methods, this one always redraws, even when both lists were
        // empty.
        this.update();
    }

    /**
     * Selected-only removal for PastMenstruationList.
     */
    public void clearPastMenstruationPeriod() {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "clearPastMenstruationPeriod start... ");
        if (PastMenstruationList != null && PastMenstruationList.size() != 0) {
            // Iterates from the end so removal by index stays valid.
            for (int i = PastMenstruationList.size() - 1; i >= 0; i--) {
                Day day = PastMenstruationList.get(i);
                if (multipleSelectionManager.isDaySelected(day)) {
                    PastMenstruationList.remove(i);
                    multipleSelectionManager.toggleDay(day);
                }
            }
            this.update();
        }
    }

    /**
     * Selected-only removal for EditFutureMenstruationList.
     */
    public void clearEditFutureMenstruationPeriod() {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "clearEditFutureMenstruationPeriod start... ");
        if (EditFutureMenstruationList != null && EditFutureMenstruationList.size() != 0) {
            // Backwards loop, because entries are removed by index while iterating.
            for (int i = EditFutureMenstruationList.size() - 1; i >= 0; i--) {
                Day day = EditFutureMenstruationList.get(i);
                if (multipleSelectionManager.isDaySelected(day)) {
                    EditFutureMenstruationList.remove(i);
                    multipleSelectionManager.toggleDay(day);
                }
            }
            this.update();
        }
    }

    /**
     * Selected-only removal for EditPastMenstruationList.
     */
    public void clearEditPastMenstruationPeriod() {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "clearEditPastMenstruationPeriod start... ");
        if (EditPastMenstruationList != null && EditPastMenstruationList.size() != 0) {
            // Iterates from the end so removal by index stays valid.
            for (int i = EditPastMenstruationList.size() - 1; i >= 0; i--) {
                Day day = EditPastMenstruationList.get(i);
                if (multipleSelectionManager.isDaySelected(day)) {
                    EditPastMenstruationList.remove(i);
                    multipleSelectionManager.toggleDay(day);
                }
            }
            this.update();
        }
    }


    /**
     * Clears OvulationList entries that are still selected; OvulationDaysList is not touched.
     */
    public void clearOvulationPeriod() {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "clearOvulationPeriod start... ");
        if (OvulationList != null && OvulationList.size() != 0) {
            // Backwards iteration keeps the indexes of entries not yet visited stable.
            for (int i = OvulationList.size() - 1; i >= 0; i--) {
                Day day = OvulationList.get(i);
                if (multipleSelectionManager.isDaySelected(day)) {
                    OvulationList.remove(i);
                    multipleSelectionManager.toggleDay(day);
                }
            }
            this.update();
        }
    }

    /**
     * Clears selected ovulation days; OvulationList is not touched.
     */
    public void clearOvulationDays() {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "clearOvulationDays start... ");
        if (OvulationDaysList != null && OvulationDaysList.size() != 0) {
            // Iterates from the end so that removing by index skips nothing.
            for (int i = OvulationDaysList.size() - 1; i >= 0; i--) {
                Day day = OvulationDaysList.get(i);
                if (multipleSelectionManager.isDaySelected(day)) {
                    OvulationDaysList.remove(i);
                    multipleSelectionManager.toggleDay(day);
                }
            }
            this.update();
        }
    }

    /**
     * Clears the base selection first, then replaces all nine category lists with new empty lists
     * and does not toggle any day. The selection manager and listener are kept.
     */
    @Override
    public void clearSelections() {
        if (this.getShowLogs())
            Log.d("(MvxLog)[WomenCalendar]", "clearSelections start... ");
        super.clearSelections();
        // Fresh lists rather than clear() calls, so any object still holding a reference to an old
        // list keeps its contents.
        this.OvulationDaysList = new ArrayList<>();
        this.OvulationList = new ArrayList<>();
        this.MenstruationList = new ArrayList<>();
        this.FutureMenstruationList = new ArrayList<>();
        this.PastMenstruationList = new ArrayList<>();
        this.EditPastMenstruationList = new ArrayList<>();
        this.EditMenstruationStartList = new ArrayList<>();
        this.EditFutureMenstruationList = new ArrayList<>();
        this.EditMenstruationList = new ArrayList<>();
    }

    /**
     * Returns the absolute difference between the two instants in whole days, so argument order
     * does not matter.
     */
    private int daysBeetween(Calendar beetween, Calendar and) {
        long milis1 = and.getTimeInMillis();
        long milis2 = beetween.getTimeInMillis();
        // toDays truncates: a gap of 47 hours gives 1. The long result is then cast to int.
        return (int) TimeUnit.MILLISECONDS.toDays(Math.abs(milis1 - milis2));
    }
}
