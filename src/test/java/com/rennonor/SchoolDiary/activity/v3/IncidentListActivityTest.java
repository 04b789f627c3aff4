/*
 * Helpers sign in a teacher, open the incident list, wait for the expected row count, and then
 * pump the main looper so both first loads settle. The details and type helpers read text from
 * rows after forcing a layout. The tests check newest-first order and filtering by status through
 * menu items. They also cover a long-press delete confirmed in a dialog, the same delete failing
 * with the backend stopped, and an edit in the reporting form, after which the backend's stored
 * incidents are read back.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The school's incidents are listed newest first, filtered by status, updated in their form, and deleted after a confirmation. */
@RunWith(RobolectricTestRunner.class)
public class IncidentListActivityTest extends StandInTest {

    /**
     * The default of two incidents is the number the tests expect the backend to start with.
     */
    static IncidentListActivity open() throws InterruptedException {
        return open(2);
    }

    /** Opens the list and waits for both of its first loads (onCreate's and onResume's) to show the incidents. */
    static IncidentListActivity open(int incidents) throws InterruptedException {
        AppRennonor.setLoggedInUserId(101L);
        // The teacher role is stored in the user's preferences before the list is built, so the
        // screen opens as that role.
        UserPreferenceManager.Companion.forUser(101L, RuntimeEnvironment.getApplication()).setUserRole("teacher");
        IncidentListActivity a = Robolectric.buildActivity(IncidentListActivity.class).setup().get();
        // Reaching the count once is not enough, since a second load may still be on its way.
        waitFor(() -> list(a).getAdapter().getItemCount() == incidents);
        // Ten rounds advance the main looper by 100 ms and sleep 50 ms each, giving one second of
        // looper time and about half a second of real time. Work posted back from the second load
        // gets to run in that span.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return a;
    }

    private static RecyclerView list(IncidentListActivity a) {
        return a.findViewById(R.id.recyclerView);
    }

    /**
     * Lays the list out at 1080 by 1920 before each read, because findViewHolderForAdapterPosition
     * returns null for rows that have no view.
     */
    private static String details(IncidentListActivity a, int row) {
        RecyclerView list = list(a);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.textIncidentDetails)).getText().toString();
    }

    /** The type shown on the row of the incident with these details. */
    static String type(IncidentListActivity a, String details) {
        // Lays the list out again for each row it checks, and returns null when no row has the
        // given details.
        for (int row = 0; row < list(a).getAdapter().getItemCount(); row++) {
            if (details(a, row).equals(details)) return ((TextView) list(a).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.textIncidentType)).getText().toString();
        }
        return null;
    }

    @Test
    public void incidentsAreListedNewestFirstAndFilteredByStatus() throws Exception {
        IncidentListActivity a = open();
        // Newest first means the lunch argument is row 0 and the stairs fall row 1.
        assertEquals("Argument at lunch", details(a, 0));
        assertEquals("Slipped on the stairs", details(a, 1));

        // The open-status filter leaves only one incident, the stairs fall.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_open));
        waitFor(() -> list(a).getAdapter().getItemCount() == 1);
        assertEquals("Slipped on the stairs", details(a, 0));

        // The all filter brings back both incidents.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_all));
        waitFor(() -> list(a).getAdapter().getItemCount() == 2);
    }

    @Test
    public void confirmedDeleteRemovesTheIncidentOnTheServer() throws Exception {
        IncidentListActivity a = open();
        // Called only for its layout, so that row 0 has a view holder to long-press.
        details(a, 0);
        list(a).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The shadow dialog exposes the message text, which must be the delete confirmation.
        assertEquals(a.getString(R.string.do_you_really_want_to_delete), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list(a).getAdapter().getItemCount() == 1);
        assertEquals("Slipped on the stairs", details(a, 0));
    }

    @Test
    public void failedDeleteKeepsTheListAndSaysSo() throws Exception {
        IncidentListActivity a = open();
        // The backend is stopped after the list has loaded, so the rows stay on screen but the
        // delete request fails.
        backend.stop();
        details(a, 0);
        list(a).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(a.getString(R.string.oops_something_went_wrong_please_try_again_later), ShadowToast.getTextOfLatestToast());
        // After the failure both rows are still listed.
        assertEquals(2, list(a).getAdapter().getItemCount());
    }

    @Test
    public void anUpdatedIncidentKeepsItsRowWithTheNewStatus() throws Exception {
        IncidentListActivity a = open();
        // Lays the list out so that row 1, the stairs fall, has a view holder to click.
        details(a, 1);
        list(a).findViewHolderForAdapterPosition(1).itemView.performClick();
        IncidentReportingActivity form = Robolectric.buildActivity(IncidentReportingActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((Spinner) form.findViewById(R.id.statusSpinner)).setSelection(2);
        ((EditText) form.findViewById(R.id.resolution)).setText("Stairs dried");
        // Idling the main looper lets the spinner's selection handling run before the form is
        // saved.
        shadowOf(Looper.getMainLooper()).idle();
        // The form's save action has the id R.id.trim, and the test uses it as it stands.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.trim));
        waitFor(form::isFinishing);

        JsonArray stored = backend.get("/api/incidents").getAsJsonArray();
        // The store still holds two incidents, so the edit replaced the record rather than adding
        // one.
        assertEquals(2, stored.size());
        // The edited incident must be first in the store, with the status picked at spinner
        // position 2 saved as Closed.
        JsonObject updated = stored.get(0).getAsJsonObject();
        assertEquals("Closed", updated.get("incidentStatus").getAsString());
        assertEquals("Stairs dried", updated.get("resolution").getAsString());
        assertEquals("Slipped on the stairs", updated.get("detailsOfIncident").getAsString());
    }
}
