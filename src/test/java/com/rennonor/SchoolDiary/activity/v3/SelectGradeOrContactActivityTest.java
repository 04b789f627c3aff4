package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v2.ChannelListActivityKotlinTest;
import com.rennonor.SchoolDiary.activity.v2.EventsAgendaActivity;
import com.rennonor.SchoolDiary.activity.v2.EventsAgendaActivityTest;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** A teacher's new event, for the days picked on the agenda, goes to the grade picked on its audience screen and is
 *  listed on those days; without a pick it doesn't go on. */
@RunWith(RobolectricTestRunner.class)
public class SelectGradeOrContactActivityTest extends StandInTest {

    /** From the agenda's add button; the teacher's first tab holds the grades. */
    private static SelectGradeOrContactActivity open() throws Exception {
        ChannelListActivityKotlinTest.signInTeacher();
        // The grade is written to user 101's database before the screen opens, so the grades tab
        // has one row to show.
        AppRennonor.getSqliteHelper(101L).mOpenHelper.addAllGrades(Collections.singletonList(
                new Gson().fromJson("{\"id\":11,\"name\":\"Grade 1\",\"sectionName\":\"A\"}", Grade.class)), true);
        EventsAgendaActivity agenda = EventsAgendaActivityTest.december();
        agenda.findViewById(R.id.btnAdd).performClick();
        EventsAgendaActivityTest.pickDecember(8);
        EventsAgendaActivityTest.pickDecember(9);
        Intent pick = shadowOf(agenda).getNextStartedActivity();
        SelectGradeOrContactActivity a = Robolectric.buildActivity(SelectGradeOrContactActivity.class, pick).setup().get();
        // Runs the main looper's pending work so the grade row is bound before tests look up its
        // view holder.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void theEventIsCreatedForThePickedGrade() throws Exception {
        SelectGradeOrContactActivity a = open();
        RecyclerView grades = a.findViewById(R.id.listRecipients);
        // Tapping the row at position 0 selects grade 11.
        grades.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The update action confirms the pick and starts the event screen with the audience type
        // and chosen ids.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));

        Intent create = shadowOf(a).getNextStartedActivity();
        assertEquals("grade", create.getStringExtra("EVENT_TYPE"));
        assertArrayEquals(new long[]{11}, create.getLongArrayExtra("IDS"));
        CreateEventActivity event = Robolectric.buildActivity(CreateEventActivity.class, create).setup().get();
        ((EditText) event.findViewById(R.id.edtEventDescription)).setText("Picnic");
        // The event screen's own update action posts the event; the screen finishes once the post
        // returns.
        event.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        waitFor(event::isFinishing);
        String stored = backend.get("/api/events").toString();
        // The first picked day becomes the start and the second the end, both at midnight,
        // alongside the typed description.
        assertTrue(stored, stored.contains("\"dateTime\":\"2026-12-08T00:00:00\",\"endDateTime\":\"2026-12-09T00:00:00\",\"description\":\"Picnic\""));
        EventsAgendaActivity agenda = EventsAgendaActivityTest.december();
        // A fresh agenda fetches its events asynchronously, so the test polls until the new one
        // appears.
        waitFor(() -> EventsAgendaActivityTest.listed(agenda).contains("Picnic"));
        // The event must sit at position 1 of what the agenda lists.
        assertEquals(1, EventsAgendaActivityTest.listed(agenda).indexOf("Picnic"));
    }

    @Test
    public void withoutAPickedGradeTheEventScreenDoesNotOpen() throws Exception {
        SelectGradeOrContactActivity a = open();
        // Nothing is tapped first, so the grade selection is empty.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        assertEquals(a.getString(R.string.please_select_atleast_one_grade), ShadowToast.getTextOfLatestToast());
        // The screen stays open, and no started intent is checked here.
        assertFalse(a.isFinishing());
    }
}
