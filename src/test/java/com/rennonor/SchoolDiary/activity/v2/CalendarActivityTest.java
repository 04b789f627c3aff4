/*
 * Opens a child's attendance calendar, pages it to December 2026 and reads day labels out of the
 * month grid. position scans the grid's adapter for the cell whose tv1 holds the day number. label
 * reads that cell's tv2, so every label depends on position finding the day. signIn starts the
 * backend and signs in before each test.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.StartChain.signedIn;
import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.StartChain;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A child's month of attendance: each day's mode and the school's holidays, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {
    @Before
    public void signIn() throws Exception {
        StartChain.startBackend();
        signedIn(true);
    }

    /** The grid position of the day's cell. */
    public static int position(GridView grid, int day) {
        // Each cell is built fresh from the adapter rather than taken from the laid-out children,
        // so the scan needs no layout pass. It returns the first matching position, or -1 when no
        // cell shows the day.
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            View cell = grid.getAdapter().getView(position, null, grid);
            if (String.valueOf(day).equals(((TextView) cell.findViewById(R.id.tv1)).getText().toString())) return position;
        }
        return -1;
    }

    /** The label under the day's number in the month grid. */
    public static String label(GridView grid, int day) {
        // position gives -1 for a day the grid lacks, so callers pass only days of the month on
        // screen.
        View cell = grid.getAdapter().getView(position(grid, day), null, grid);
        return ((TextView) cell.findViewById(R.id.tv2)).getText().toString();
    }

    /** Pages the month calendar to December 2026, the data's month. */
    public static void toDecember(CalendarActivity a) {
        Calendar now = Calendar.getInstance();
        // Example: if the clock reads March 2025 (month index 2), months = (2026 - 2025) * 12 + 11
        // - 2 = 21, so Next is clicked 21 times. A negative count pages back with Previous, and
        // zero clicks nothing.
        int months = (2026 - now.get(Calendar.YEAR)) * 12 + Calendar.DECEMBER - now.get(Calendar.MONTH);
        for (int i = 0; i < Math.abs(months); i++) a.findViewById(months > 0 ? R.id.btnNext : R.id.btnPrevious).performClick();
    }

    @Test
    public void childsMonthShowsItsDaysAndHolidays() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class)
                .putExtra("CHILDID", 301L).putExtra("isFromAttendance", true).putExtra("isGrade", false);
        CalendarActivity a = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        toDecember(a);

        GridView grid = a.findViewById(R.id.calendarGrid);
        // Attendance arrives asynchronously after paging, so the test waits on day 1's label. The
        // later asserts assume the whole month has loaded once day 1 has. Day 3's empty label is a
        // day with neither a mode nor a holiday.
        waitFor(() -> "Present".equals(label(grid, 1)));
        assertEquals("Absent", label(grid, 2));
        assertEquals(a.getString(R.string.holiday), label(grid, 25));
        assertEquals("", label(grid, 3));

        // Clicking the 25th's grid position runs the grid's item handler, whose toast names the
        // holiday.
        grid.performItemClick(null, position(grid, 25), 0);
        assertEquals(a.getString(R.string.holiday), ShadowToast.getTextOfLatestToast());
    }
}
