/*
 * Builds three attendance entries that carry only a period number, sorts them in an Object list
 * with the period-number comparator, and checks that they come out in ascending order.
 */
package com.rennonor.SchoolDiary.fragments;

import static org.junit.Assert.assertEquals;

import com.rennonor.SchoolDiary.pojo.AttendanceChildResponse;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The child's day sheet lists a day's attendance in period order, whatever order the server sent. */
@RunWith(RobolectricTestRunner.class)
public class AttendancePeriodOrderTest {
    /**
     * No other field is set, so the sort can only succeed by comparing period numbers.
     */
    private static AttendanceChildResponse.Attendance period(int number) {
        AttendanceChildResponse.Attendance a = new AttendanceChildResponse.Attendance();
        a.setPeriodNumber(number);
        return a;
    }

    @Test
    public void periodsAreSortedByPeriodNumber() {
        // The list is typed as Object, as the comparator is applied to it, so each element must be
        // cast back before reading its period number.
        List<Object> day = new ArrayList<>();
        day.add(period(3));
        day.add(period(1));
        day.add(period(2));
        day.sort(new AttendanceSummaryBottomSheetPeriodNumberComparator<AttendanceChildResponse.Attendance>());
        int[] order = new int[3];
        for (int i = 0; i < 3; i++) order[i] = ((AttendanceChildResponse.Attendance) day.get(i)).getPeriodNumber();
        // Sorting 3, 1, 2 gives 1, 2, 3, which Arrays.toString renders as "[1, 2, 3]".
        assertEquals("[1, 2, 3]", java.util.Arrays.toString(order));
    }
}
