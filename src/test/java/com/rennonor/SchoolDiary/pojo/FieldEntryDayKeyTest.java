package com.rennonor.SchoolDiary.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Calendar;
import org.junit.Test;

/** A daycare entry is keyed by its day, so the day's list finds what was entered at any hour of it. */
public class FieldEntryDayKeyTest {
    private static Calendar at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2026, Calendar.MARCH, day, hour, 30);
        return calendar;
    }

    @Test
    public void entriesOfOneDayShareTheKey() {
        String morning = FieldEntry.getField("food", "rice", 7, at(3, 8)).getTimestamp();
        assertEquals(morning, FieldEntry.getField("food", "milk", 7, at(3, 17)).getTimestamp());
        assertNotEquals(morning, FieldEntry.getField("food", "rice", 7, at(4, 8)).getTimestamp());
    }
}
