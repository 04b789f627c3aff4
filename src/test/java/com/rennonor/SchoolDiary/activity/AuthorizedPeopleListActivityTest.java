/*
 * Exercises a parent's authorized-people list against the test backend. Opening the list fetches
 * user 201's people, shows them and saves them in the user's preferences, which are shown instead
 * when the server can't be reached. Row clicks and the add item both open the person form, a long
 * press deletes through the server, and the form saves a new person with a photo and birthday.
 * Helpers idle the main looper before reading rows, because the list lays out its holders only
 * then.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.SelectDatesForEventActivity;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A parent's pickup people are fetched and kept (the kept list shows when the fetch fails); a person opens in
 * their form, a long press deletes them, the add item opens an empty form.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthorizedPeopleListActivityTest extends StandInTest {

    /** The row of the person at the position, as the list shows it. */
    static View row(RecyclerView list, int position) {
        // Idling lets the RecyclerView bind its holders; without it
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private AuthorizedPeopleListActivity open() throws Exception {
        SettingActivityTest.signIn(201, "user");
        AuthorizedPeopleListActivity a = Robolectric.buildActivity(AuthorizedPeopleListActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerViewList);
        // The backend holds one person for user 201, so a count of 1 means the fetch finished and
        // the adapter was filled.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        return a;
    }

    @Test
    public void theParentsPickupPeopleAreListedAndKept() throws Exception {
        AuthorizedPeopleListActivity a = open();
        View person = row(a.findViewById(R.id.recyclerViewList), 0);
        assertEquals("Meena Parent", shown(person, R.id.firstName));
        assertEquals("Grandmother", shown(person, R.id.relation));
        // The fetched list is also saved for the user, so it can be shown later without the
        // server.
        assertEquals(1, UserPreferenceManager.Companion.forUser(201, a).getAuthorizedPeople().size());
    }

    @Test
    public void theKeptListShowsWhenTheFetchFails() throws Exception {
        SettingActivityTest.signIn(201, "user");
        // A different person is stored first, so a row showing them proves the stored list is used
        // and not a fetch.
        UserPreferenceManager.Companion.forUser(201, RuntimeEnvironment.getApplication())
                .setAuthorizedPeople("[{\"id\":2,\"firstName\":\"Sunil\",\"lastName\":\"Driver\",\"relation\":\"Driver\"}]");
        // Stopping the backend makes the fetch fail; the wait for a toast marks when the failure
        // has been handled.
        backend.stop();
        AuthorizedPeopleListActivity a = Robolectric.buildActivity(AuthorizedPeopleListActivity.class).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Sunil Driver", shown(row(a.findViewById(R.id.recyclerViewList), 0), R.id.firstName));
    }

    @Test
    public void aPersonOpensInTheirFormAndTheAddItemInAnEmptyOne() throws Exception {
        AuthorizedPeopleListActivity a = open();
        // Clicking a row opens the form with that person's details as extras, so the form's fields
        // come filled in.
        row(a.findViewById(R.id.recyclerViewList), 0).findViewById(R.id.card_view).performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectDatesForEventActivity.class.getName(), edit.getComponent().getClassName());
        SelectDatesForEventActivity form = Robolectric.buildActivity(SelectDatesForEventActivity.class, edit).setup().get();
        assertEquals("Meena", ((EditText) form.findViewById(R.id.edtFirstName)).getText().toString());
        assertEquals("Grandmother", ((EditText) form.findViewById(R.id.relationText)).getText().toString());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectDatesForEventActivity.class.getName(), add.getComponent().getClassName());
        // The add item starts the same form with no extras, which is what makes it open empty.
        assertNull(add.getExtras());
    }

    @Test
    public void aLongPressDeletesThePerson() throws Exception {
        AuthorizedPeopleListActivity a = open();
        RecyclerView list = a.findViewById(R.id.recyclerViewList);
        row(list, 0).findViewById(R.id.card_view).performLongClick();
        // Confirming the delete prompt removes the person on the server and from the adapter,
        // which ends the wait at zero rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(a.getString(R.string.profile_deleted_successfully), ShadowToast.getTextOfLatestToast());
        // The server, asked directly for user 201's people, now returns an empty array, so the
        // delete was not only local.
        assertEquals("[]", NetworkUtils.sendHttpGet("https://api.diary.example/api/user/authorizedpeople", 201L).getResponse());
    }

    @Test
    public void aPersonIsSavedWithTheirPhotoAndBirthday() throws Exception {
        SettingActivityTest.signIn(201, "user");
        SelectDatesForEventActivity form = Robolectric.buildActivity(SelectDatesForEventActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edtFirstName)).setText("Sunil");
        ((EditText) form.findViewById(R.id.edtLastName)).setText("Driver");
        ((EditText) form.findViewById(R.id.relationText)).setText("Driver");
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        // Saving without a profile photo is refused with this toast before any request is made.
        assertEquals(form.getString(R.string.please_choose_profile_image), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.imgProfile).performClick();
        // Item 0 of the photo chooser starts an activity for a result. The result carries the temp
        // PNG's file URI back as if it had been picked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        File photo = File.createTempFile("sunil", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 2×2 bitmap written as PNG makes a real, decodable image file, so the photo stream
            // sent is non-empty.
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        form.findViewById(R.id.btnDOB).performClick();
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 4 is May, and the saved date begins "1980-05-01".
        dob.updateDate(1980, 4, 1);
        dob.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the date-set callback update the form before the second save.
        shadowOf(Looper.getMainLooper()).idle();
        form.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        waitFor(form::isFinishing);

        JsonArray people = backend.get("/api/user/authorizedpeople").getAsJsonArray();
        // The new person is taken as the last of the recorded people array.
        JsonObject sunil = people.get(people.size() - 1).getAsJsonObject();
        assertEquals("Sunil", sunil.get("firstName").getAsString());
        assertTrue(sunil.get("dateOfBirth").getAsString(), sunil.get("dateOfBirth").getAsString().startsWith("1980-05-01"));
        assertFalse(sunil.getAsJsonObject("photo").get("stream").getAsString().isEmpty());
    }
}
