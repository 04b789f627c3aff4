/*
 * Checks that the event detail screen parses the event JSON passed in its intent and lists the
 * recipients that event names. A grade event shows one row per grade with its name and section,
 * and a parent event one row per parent with first and last name.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An event's recipients: a grade event lists its grades, a parent event its parents. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailActivityTest {

    /**
     * Sets the logged-in user before the activity is built, then returns its list so rows can be
     * inflated.
     */
    private static ListView open(String title, String object) {
        AppRennonor.setLoggedInUserId(101L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetailActivity.class)
                .putExtra("TITLE", title).putExtra("OBJECT", object);
        return Robolectric.buildActivity(EventDetailActivity.class, intent).setup().get().findViewById(R.id.list);
    }

    @Test
    public void gradeAndParentEventsListTheirRecipients() {
        ListView grades = open("Grade event", "{\"eventId\":7,\"grades\":[{\"id\":11,\"name\":\"Grade 1\",\"sectionName\":\"A\"}]}");
        assertEquals(1, grades.getAdapter().getCount());
        // The row joins name and sectionName with a space: "Grade 1" and "A" give "Grade 1 A". A
        // null convertView makes the adapter inflate a fresh row.
        assertEquals("Grade 1 A", ((TextView) grades.getAdapter().getView(0, null, grades).findViewById(R.id.textItem)).getText().toString());

        ListView parents = open("Parent event", "{\"eventId\":8,\"parents\":[{\"id\":201,\"firstName\":\"Ravi\",\"lastName\":\"Parent\",\"role\":\"user\"}]}");
        // Parent rows use a different layout, so the name is read from contactName.
        assertEquals("Ravi Parent", ((TextView) parents.getAdapter().getView(0, null, parents).findViewById(R.id.contactName)).getText().toString());
    }
}
