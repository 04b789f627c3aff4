/*
 * Drives incident reporting end to end under Robolectric. Each test signs in a teacher and stores
 * one child in that user's local database, then opens the incident list. It follows the report
 * button through the contact picker to the form and submits through the form's menu. Results are
 * read from what the backend holds for incidents, taking the last stored record as the one just
 * sent. openForm must run before fill or a submit, because it seeds the user and waits until the
 * form's types have loaded. The gallery test reuses the CustomGalleryActivityTest helpers to pick,
 * preview and drop pictures.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.v2.CustomGalleryActivity;
import com.rennonor.SchoolDiary.activity.v2.CustomGalleryActivityTest;
import com.rennonor.SchoolDiary.activity.v2.ImagePreviewActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.roomorama.caldroid.CaldroidFragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Staff report an incident from the list: pick who was involved, fill the form (pictures picked and previewed in the
 * gallery), and the server stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class IncidentReportingActivityTest extends StandInTest {

    /** A teacher allowed to report, with a parent and her child on the device. */
    private static void signInTeacher() {
        // The logged-in user id is set first because the preferences and the SQLite helper below
        // are both looked up by this same id.
        AppRennonor.setLoggedInUserId(101L);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(101L, RuntimeEnvironment.getApplication());
        prefs.setUserRole("teacher");
        prefs.setPermissions(Collections.singletonList(22));
        Family.parentContact(101L);
        MyContact parentContact = new MyContact();
        parentContact.setId(201L);
        Child child = new Child();
        child.setId(301L);
        child.setFirstName("Mira");
        child.setLastName("Parent");
        child.setParent(parentContact);
        // Storing this one child gives the contact picker exactly one row, which openForm waits
        // for; its id 301 is what the first test expects as childId in the sent report.
        AppRennonor.getSqliteHelper(101L).mOpenHelper.updateChildren(Arrays.asList(child));
    }

    /** From the list's report button through the contact picker (the child picked) to the report form. */
    private static IncidentReportingActivity openForm() throws InterruptedException {
        signInTeacher();
        IncidentListActivity list = IncidentListActivityTest.open();
        View report = list.findViewById(R.id.reportIncidence);
        // The report button is shown only to a user allowed to report, so this check confirms that
        // the sign-in above took effect.
        assertEquals(View.VISIBLE, report.getVisibility());
        report.performClick();
        // Under Robolectric a click only records the started intent; each following screen is
        // built by hand from that intent.
        Intent toContacts = shadowOf(list).getNextStartedActivity();
        AllContactActivity contacts = Robolectric.buildActivity(AllContactActivity.class, toContacts).setup().get();
        RecyclerView rows = contacts.findViewById(R.id.recyclerView);
        // The picker's adapter fills in the background; this polls until the single seeded child
        // has arrived.
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list creates its view holders; without this,
        // findViewHolderForAdapterPosition(0) would return null.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking the next menu item sends the selected contact on and starts the report form.
        contacts.onOptionsItemSelected(new RoboMenuItem(R.id.action_next_button));
        Intent toForm = shadowOf(contacts).getNextStartedActivity();
        IncidentReportingActivity form = Robolectric.buildActivity(IncidentReportingActivity.class, toForm).setup().get();
        Spinner types = form.findViewById(R.id.spinnerIncidentType);
        // The form is handed back only once all three incident types have loaded, so
        // setSelection(1) in fill lands on a real entry.
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 3);
        return form;
    }

    /**
     * The filled-report test reads the last element of this array as its own report; the
     * validation test expects two incidents to be there already.
     */
    private JsonArray stored() {
        return backend.get("/api/incidents").getAsJsonArray();
    }

    /** Today's date, the second type and status, and the details. */
    private static void fill(IncidentReportingActivity form) {
        // Tapping the date field shows the Caldroid dialog, and idling the main looper commits
        // that fragment so findFragmentByTag can return it.
        form.findViewById(R.id.dateOfIncident).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CaldroidFragment calendar = (CaldroidFragment) form.getSupportFragmentManager().findFragmentByTag("CALDROID_DIALOG_FRAGMENT");
        // Calls the calendar's listener directly with the current date instead of tapping a day
        // cell.
        calendar.getCaldroidListener().onSelectDate(new Date(), calendar.getView());
        ((Spinner) form.findViewById(R.id.spinnerIncidentType)).setSelection(1);
        ((Spinner) form.findViewById(R.id.statusSpinner)).setSelection(1);
        ((EditText) form.findViewById(R.id.detailsOfIncident)).setText("Bumped into a door");
        // Idling again lets the spinner listeners and text watchers run before the test submits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void filledReportIsStoredWithTheChildInvolved() throws Exception {
        IncidentReportingActivity form = openForm();
        fill(form);
        // The menu item with id trim submits the form, and the activity finishes once the report
        // has been sent.
        form.onOptionsItemSelected(new RoboMenuItem(R.id.trim));
        waitFor(form::isFinishing);
        JsonArray incidents = stored();
        String sent = incidents.get(incidents.size() - 1).toString();
        // Selection 1 on both spinners is sent as type id 1 and status "Open"; the whole record
        // goes into the assertion message so a failure shows what was sent.
        assertTrue(sent, sent.contains("\"detailsOfIncident\":\"Bumped into a door\"") && sent.contains("\"incidentStatus\":\"Open\"")
                && sent.contains("\"incidentTypeId\":1") && sent.contains("\"childId\":301"));
        // Reopens the list and finds the new row by its details text, checking that type id 1 is
        // listed as "Injury".
        assertEquals("listed with its type", "Injury", IncidentListActivityTest.type(IncidentListActivityTest.open(3), "Bumped into a door"));
    }

    @Test
    public void picturesPickedAndPreviewedGoWithTheReport() throws Exception {
        // Two images are placed on the device and storage permission is granted before the form
        // opens, so the gallery has pictures to read.
        CustomGalleryActivityTest.onDevice("DCIM/Camera/door.png", "DCIM/Camera/hallway.png");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IncidentReportingActivity form = openForm();
        fill(form);
        form.findViewById(R.id.incidentAttachmentButton).performClick();
        // The attachment button opens a chooser, and its first item leads on to the custom
        // gallery.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        CustomGalleryActivity gallery = CustomGalleryActivityTest.open(form);
        CustomGalleryActivityTest.tap(gallery, 0, 0, 1);
        ImagePreviewActivity preview = CustomGalleryActivityTest.preview(gallery);
        // The title "1 of 2" shows that both pictured files reached the preview.
        assertEquals("1 of 2", preview.getTitle().toString());
        // Removing the picture on show leaves one, which is why both the form's grid and the
        // stored attachment list end with a count of 1.
        CustomGalleryActivityTest.removeShown(preview);
        shadowOf(preview).clickMenuItem(R.id.action_update);
        CustomGalleryActivityTest.back(preview, gallery);
        CustomGalleryActivityTest.answer(gallery, form);
        assertEquals(1, ((GridView) form.findViewById(R.id.gridViewIncidentAttachments)).getAdapter().getCount());

        form.onOptionsItemSelected(new RoboMenuItem(R.id.trim));
        waitFor(form::isFinishing);
        JsonArray incidents = stored();
        assertEquals(1, incidents.get(incidents.size() - 1).getAsJsonObject().getAsJsonArray("incidentAttachments").size());
    }

    @Test
    public void reportWithoutDetailsIsNotSent() throws Exception {
        IncidentReportingActivity form = openForm();
        form.onOptionsItemSelected(new RoboMenuItem(R.id.trim));
        // With no details the form sets this error on the field, stays open, and sends nothing, so
        // the backend still holds only its two incidents.
        assertEquals("please enter details Of incident.", ((EditText) form.findViewById(R.id.detailsOfIncident)).getError().toString());
        assertFalse(form.isFinishing());
        assertEquals(2, stored().size());
    }
}
