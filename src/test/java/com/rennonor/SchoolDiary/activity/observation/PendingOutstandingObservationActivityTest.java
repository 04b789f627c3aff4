/*
 * Exercises the screen that follows a publish under Robolectric. published signs a teacher in,
 * writes outcome headers and a child's observations into that user's database from JSON, and makes
 * the last entry the session's current one; each test calls it before opening the activity, which
 * reads that state. The list should show only tracked, unfinished entries other than the current
 * one, titled by outcome area. Tapping a row's add button should post the entry to the completed
 * endpoint, drop it from the outstanding query and mark it complete in the session's contributes
 * list.
 */
package com.rennonor.SchoolDiary.activity.observation;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;
import com.rennonor.SchoolDiary.pojo.Observations;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * After an observation is published, the child's other observations whose next step is tracked and not yet done are
 * listed, titled by their learning outcomes' areas; one marked complete is posted and no longer outstanding. With
 * none, the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingOutstandingObservationActivityTest extends StandInTest {
    private static final Gson GSON = new Gson();
    /**
     * The current entry is tracked and has no completed flag, yet the first test counts one row
     * among 602 to 605, so the current entry itself must stay off the list.
     */
    private static final String PUBLISHED = "{\"entryId\":605,\"childId\":301,\"date\":\"2026-12-05T10:00:00\",\"trackNextStep\":true,"
            + "\"description\":\"Counted the blocks\",\"attachments\":[],\"learningOutcomeFields\":[]}";

    /** The teacher's device holds the school's headers and these observations of Mira, and has just published PUBLISHED. */
    private static SqliteHelper.DatabaseHandler published(String... entries) {
        // The database handler below is fetched for the same user id 101, so both ids have to
        // agree.
        Family.signedIn(101, "teacher", Family.MIRA);
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(101).mOpenHelper;
        // Field 11 sits under Communication and language, and fields 21 and 22 under Mathematics.
        // Entries carry only field ids, so these headers are what turn ids into area titles.
        db.addOservations(GSON.fromJson("{\"learningOutcomeHeaders\":[{\"fieldsGroup\":[{\"text\":\"Communication and language\","
                + "\"fields\":[{\"id\":11,\"text\":\"Listening and attention\",\"headerText\":\"C&L:Listening and attention\"}]}]},"
                + "{\"fieldsGroup\":[{\"text\":\"Mathematics\",\"fields\":[{\"id\":21,\"text\":\"Numbers\",\"headerText\":\"Maths:Numbers\"},"
                + "{\"id\":22,\"text\":\"Measures\",\"headerText\":\"Maths:Measures\"}]}]}]}",
                ObservationHeader.class));
        // The current entry is appended after a comma, so callers always pass at least one entry;
        // with none, the array would open with a comma.
        db.addObservationsByChild(301, GSON.fromJson("{\"entries\":[" + String.join(",", entries) + "," + PUBLISHED + "]}", Observations.class));
        // The activity compares rows against this session entry, and the outstanding query in the
        // first test also takes it as its last argument.
        AppRennonor.eyfsEntry = GSON.fromJson(PUBLISHED, EYFSEntry.class);
        return db;
    }

    private static String entry(long id, boolean tracked, boolean completed) {
        // The day's last digit is id % 10, so 602 gives day 2 and 604 gives day 4. Every entry
        // rates field 11 green, which files it under Communication and language.
        return "{\"entryId\":" + id + ",\"childId\":301,\"date\":\"2026-12-0" + (id % 10) + "T10:00:00\",\"trackNextStep\":" + tracked
                + ",\"completed\":" + completed + ",\"description\":\"Entry " + id + "\",\"attachments\":[],"
                + "\"learningOutcomeFields\":[{\"fieldId\":11,\"rating\":\"green\"}]}";
    }

    @Test
    public void anOutstandingObservationIsMarkedComplete() throws Exception {
        // 602 is tracked and not done, 603 is tracked but already completed, and 604 is not
        // tracked, so exactly one row is expected.
        SqliteHelper.DatabaseHandler db = published(entry(602, true, false), entry(603, true, true), entry(604, false, false));
        PendingOutstandingObservationActivity a = Robolectric.buildActivity(PendingOutstandingObservationActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        // Robolectric does not lay views out by itself. Without this measure and layout, no view
        // holders are bound and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Entry 602", ((TextView) row.findViewById(R.id.descriptionText)).getText().toString());
        String title = ((TextView) row.findViewById(R.id.header)).getText().toString();
        // The header reads "language" in lower case but the title is expected with a capital L, so
        // the activity builds the title rather than copying the header text.
        assertTrue(title, title.startsWith("Communication and Language") && title.contains("Listening and attention"));

        row.findViewById(R.id.addButton).performClick();
        // The click posts off the test thread, so this polls until the backend holds a body under
        // the completed path.
        waitFor(() -> backend.get("/api/observations/completed") != null);
        assertEquals(602, backend.get("/api/observations/completed").getAsJsonArray().get(0).getAsJsonObject().get("entryId").getAsInt());
        // No outstanding entries remain for child 301, which shows the completion was written to
        // the local database as well as posted.
        assertEquals(0, db.getObservationsByChild(301, 0, true, AppRennonor.eyfsEntry).size());
        assertTrue(AppRennonor.contributesList.get(0).isCompleted());
    }

    @Test
    public void anOutstandingObservationListsEachOutcomeUnderItsOwnArea() {
        // The outcome fields now come in the order 21, 11, 22, mixing the two areas.
        published(entry(602, true, false).replace("{\"fieldId\":11,\"rating\":\"green\"}",
                "{\"fieldId\":21,\"rating\":\"green\"},{\"fieldId\":11,\"rating\":\"green\"},{\"fieldId\":22,\"rating\":\"green\"}"));
        RecyclerView list = Robolectric.buildActivity(PendingOutstandingObservationActivity.class).setup().get().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        String title = ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.header)).getText().toString();
        int measures = title.indexOf("Measures");
        // The entry names Numbers, Listening and Measures in that order, yet the title must run
        // Mathematics, then Measures, then Communication and Language. So outcomes are grouped
        // under their areas, and the areas are ordered, not taken in entry order.
        assertTrue(title, title.indexOf("Mathematics") < measures && measures < title.indexOf("Communication and Language"));
    }

    @Test
    public void noneOutstandingSaysSo() {
        // Besides the current entry there is only an untracked one, so nothing is outstanding and
        // the empty-state text must be visible.
        published(entry(604, false, false));
        PendingOutstandingObservationActivity a = Robolectric.buildActivity(PendingOutstandingObservationActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvNoObservation).getVisibility());
    }
}
