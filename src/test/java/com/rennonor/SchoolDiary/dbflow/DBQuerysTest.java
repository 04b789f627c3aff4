/*
 * Stores three children under key 7, then asks for May birthdays through the helpers for keys 7
 * and 8. It checks that one child comes back for key 7 and that key 8, which stored nothing, gets
 * an empty list.
 */
package com.rennonor.SchoolDiary.dbflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.pojo.Child;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The birthday list holds the active children born in the month, from the user's own database. */
@RunWith(RobolectricTestRunner.class)
public class DBQuerysTest {
    /**
     * Builds a child born on the 10th of the given month in 2018; the month is a zero-based
     * Calendar constant and the status is stored as passed, null included.
     */
    private static Children child(long id, String name, int month, String status) {
        Children children = new Children();
        children.setId(id);
        children.setFirstname(name);
        children.setDob(new GregorianCalendar(2018, month, 10).getTime());
        children.setStatus(status);
        return children;
    }

    @Test
    public void birthdaysOfTheMonthSkipInactiveChildrenAndOtherUsers() {
        Context context = RuntimeEnvironment.getApplication();
        // Only id 1 is both born in May and marked "active"; id 2 is in May but has status
        // "Inactive", and id 3 is born in June with a null status.
        DBQuerys.addAllChildren(Arrays.asList(child(1, "Ann", Calendar.MAY, "active"),
                child(2, "Bob", Calendar.MAY, "Inactive"), child(3, "Cid", Calendar.JUNE, null)), context, 7);
        // The query year 2024 differs from the 2018 birth year, so the expected single match shows
        // that the month alone decides.
        Calendar may = new GregorianCalendar(2024, Calendar.MAY, 1);

        ArrayList<Child> birthdays = DBQuerys.getAllChildrenForBirthday(
                AppRennonor.getSqliteHelper(7).mOpenHelper, may, context, 7);
        assertEquals(1, birthdays.size());
        assertEquals("Ann", birthdays.get(0).getFirstName());
        // Nothing was added under key 8, so an empty result shows that each key reads its own
        // rows.
        assertTrue(DBQuerys.getAllChildrenForBirthday(
                AppRennonor.getSqliteHelper(8).mOpenHelper, may, context, 8).isEmpty());
    }
}
