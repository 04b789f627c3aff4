/*
 * Signs in a teacher and opens the event screen for a one-day school event with an empty id array,
 * then triggers the save menu item directly. A description with the holiday box checked should
 * finish the screen and show up in the backend's stored events. A one-letter description should
 * show the add-description toast and keep the screen open.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v2.ChannelListActivityKotlinTest;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** A school event with its description and holiday flag is created; a one-letter description is refused. */
@RunWith(RobolectricTestRunner.class)
public class CreateEventActivityTest extends StandInTest {

    /**
     * Shared by both tests; the same millisecond value goes in as start_date and end_date, so the
     * event covers a single day.
     */
    private static CreateEventActivity open() throws Exception {
        ChannelListActivityKotlinTest.signInTeacher();
        long day = 1796083200000L; // 2026-12-01
        // IDS is passed as a zero-length long array rather than left out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateEventActivity.class)
                .putExtra("start_date", day).putExtra("end_date", day).putExtra("EVENT_TYPE", "school")
                .putExtra("IDS", new long[0]);
        return Robolectric.buildActivity(CreateEventActivity.class, intent).setup().get();
    }

    @Test
    public void schoolEventIsCreated() throws Exception {
        CreateEventActivity a = open();
        ((EditText) a.findViewById(R.id.edtEventDescription)).setText("Sports meet");
        ((com.rey.material.widget.CheckBox) a.findViewById(R.id.isHoliday)).setChecked(true);
        // A RoboMenuItem carrying only the save id is handed straight to the handler, so no menu
        // has to be inflated or tapped.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        waitFor(a::isFinishing);
        String stored = backend.get("/api/events").toString();
        // The stored events are searched as text, so this check depends on description being
        // serialized directly before holiday, with no space after the colon.
        assertTrue(stored, stored.contains("\"description\":\"Sports meet\",\"holiday\":true"));
    }

    @Test
    public void oneLetterDescriptionIsRefused() throws Exception {
        CreateEventActivity a = open();
        ((EditText) a.findViewById(R.id.edtEventDescription)).setText("a");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        // The toast is read without waiting, so the refusal has to happen inside the menu handler
        // itself, before any background work.
        assertEquals(a.getString(R.string.please_add_description), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
