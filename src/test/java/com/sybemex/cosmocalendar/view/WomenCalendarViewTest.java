/*
 * Checks how WomenCalendarView colours and handles days. A two-day menstruation period starts
 * today and an ovulation day falls two days later. The test also checks the selection colour after
 * a tap and what clearing the period changes. The day list is the view's first child, a
 * RecyclerView of TextViews, and each cell's background ColorDrawable colour is read after a
 * measure and layout.
 */
package com.sybemex.cosmocalendar.view;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.sybemex.cosmocalendar.model.Day;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WomenCalendarViewTest {
    @Test
    public void periodsMarkTheirDaysAndATapSelectsAndReachesTheListener() {
        WomenCalendarView view = new WomenCalendarView(RuntimeEnvironment.getApplication());
        List<Day> tapped = new ArrayList<>();
        view.setOnDaySelectedListener((v, day) -> tapped.add(day));
        // A length of 2 covers today and tomorrow.
        view.setMenstruationPeriod(Calendar.getInstance(), 2);
        Calendar ovulation = Calendar.getInstance();
        ovulation.add(Calendar.DATE, 2);
        view.setOvulationDay(ovulation);
        RecyclerView days = (RecyclerView) view.getChildAt(0);
        layout(view);

        // Today is found as the only cell with a top compound drawable; the following days are
        // read by their position after it.
        int today = -1;
        for (int i = 0; i < days.getChildCount(); i++) {
            if (((TextView) days.getChildAt(i)).getCompoundDrawables()[1] != null) today = i;
        }
        assertEquals(0xFFE53935, color(days.getChildAt(today)));
        assertEquals(0xFFE53935, color(days.getChildAt(today + 1)));
        assertEquals(0xFF0277BD, color(days.getChildAt(today + 2)));
        // today + 3 is in neither range, so its background is transparent.
        assertEquals(0x00000000, color(days.getChildAt(today + 3)));

        // The tap reports the Day three days ahead to the listener.
        days.getChildAt(today + 3).performClick();
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DATE, 3);
        assertEquals(List.of(new Day(expected)), tapped);
        // Laying out again lets the tapped cell show its selection colour.
        layout(view);
        assertEquals(0xFFBDBDBD, color(days.getChildAt(today + 3)));

        view.clearMenstruationPeriod();
        layout(view);
        // Clearing the period leaves the ovulation day marked.
        assertEquals(0x00000000, color(days.getChildAt(today)));
        assertEquals(0xFF0277BD, color(days.getChildAt(today + 2)));
    }

    private static void layout(View view) {
        // A fixed 700 by 1500 size makes the list lay out its cells, so there are children to
        // read.
        view.measure(MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1500, MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 1500);
    }

    private static int color(View day) {
        return ((ColorDrawable) day.getBackground()).getColor();
    }
}
