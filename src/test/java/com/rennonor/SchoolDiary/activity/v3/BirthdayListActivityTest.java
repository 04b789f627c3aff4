/*
 * Checks that the birthday list groups the current month's children by day and that the next and
 * previous buttons move the month, with a message when a month has no birthdays. Children are
 * stored for user 101 with birth dates a set number of months from now, and each row is read back
 * either as a day header or as a name.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.dbflow.Children;
import com.rennonor.SchoolDiary.dbflow.DBQuerys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The month's birthdays, grouped by day; the month moves on and back, and a month without any says so. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayListActivityTest {

    /**
     * Moves to the 1st before adding the months, then sets a fixed year and the given day. The
     * result depends only on the month offset and the day, not on today's day or year.
     */
    private static Children child(long id, String name, int monthsFromNow, int day) {
        Calendar dob = Calendar.getInstance();
        dob.set(Calendar.DAY_OF_MONTH, 1);
        dob.add(Calendar.MONTH, monthsFromNow);
        dob.set(Calendar.YEAR, 2019);
        dob.set(Calendar.DAY_OF_MONTH, day);
        Children children = new Children();
        children.setId(id);
        children.setFirstname(name);
        children.setFullname(name + " Parent");
        children.setDob(dob.getTime());
        return children;
    }

    private static List<String> rows(BirthdayListActivity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.txtBirthdayHeader);
            // A header row is reduced to "# " plus the first two characters of its text, the
            // zero-padded day, such as "# 03"; any other row gives the child's full name.
            rows.add(header != null ? "# " + header.getText().toString().substring(0, 2) : ((TextView) row.findViewById(R.id.txtBirthdayName)).getText().toString());
        }
        return rows;
    }

    @Test
    public void theMonthsBirthdaysAreListedByDay() {
        // The children are stored under the same user that is logged in, 101.
        AppRennonor.setLoggedInUserId(101L);
        DBQuerys.addAllChildren(Arrays.asList(child(1, "Mira", 0, 12), child(2, "Kabir", 0, 3), child(3, "Asha", 0, 12),
                child(4, "Ravi", 1, 5)), RuntimeEnvironment.getApplication(), 101L);
        BirthdayListActivity a = Robolectric.buildActivity(BirthdayListActivity.class).setup().get();
        // Day 3 comes before day 12, and both day-12 children share one header, with Mira listed
        // ahead of Asha. Ravi's birthday falls next month and is absent here.
        assertEquals("[# 03, Kabir Parent, # 12, Mira Parent, Asha Parent]", rows(a).toString());

        a.findViewById(R.id.btnNext).performClick();
        // The month change is posted, so the main looper is idled before the rows are read.
        ShadowLooper.idleMainLooper();
        assertEquals("[# 05, Ravi Parent]", rows(a).toString());
        assertEquals(View.GONE, a.findViewById(R.id.textNoBithday).getVisibility());

        a.findViewById(R.id.btnPrevious).performClick();
        // Two steps back from next month land on last month, where no child has a birthday.
        a.findViewById(R.id.btnPrevious).performClick();
        ShadowLooper.idleMainLooper();
        TextView none = a.findViewById(R.id.textNoBithday);
        assertEquals(View.VISIBLE, none.getVisibility());
        // The empty-month message begins with the no_birthday_on string, and the list has no rows.
        assertEquals(true, none.getText().toString().startsWith(a.getString(R.string.no_birthday_on)));
        assertEquals("[]", rows(a).toString());
    }
}
