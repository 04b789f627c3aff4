/*
 * Tests the profile screen for parent 201. open() signs in through SettingActivityTest.signIn and
 * builds the screen. save() types a value into one field and calls the update menu handler
 * directly, with no menu inflated. The asserts read the toast, the body the backend keeps under
 * "/api/user @201", and the user saved in preferences after a successful update.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile shows the saved user; edits are sent to the school and read back, a new phone number only after a warning. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest extends StandInTest {

    private static MyProfileActivity open() {
        SettingActivityTest.signIn(201, "user");
        return Robolectric.buildActivity(MyProfileActivity.class).setup().get();
    }

    private static String text(MyProfileActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    private static void save(MyProfileActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
        // A RoboMenuItem with the update id makes onOptionsItemSelected run as a tap on that
        // action would.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
    }

    @Test
    public void anEditedNameIsSentToTheSchool() throws Exception {
        MyProfileActivity a = open();
        assertEquals("Ravi", text(a, R.id.edtFirstName));
        assertEquals("0000000201", text(a, R.id.edtPhone));
        // The gender choice is read back as the text of its field, "Male" for this user.
        assertEquals("Male", text(a, R.id.spnGender));

        save(a, R.id.edtFirstName, "Ravindra");
        waitFor(() -> a.getString(R.string.profile_updated_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The backend entry holds the update body sent for user 201, with the phone nested under
        // phone.nationalNumber.
        JsonObject sent = backend.get("/api/user @201").getAsJsonObject();
        assertEquals("Ravindra", sent.get("firstName").getAsString());
        assertEquals("0000000201", sent.getAsJsonObject("phone").get("nationalNumber").getAsString());
        // the user read back after the save is the edited one
        waitFor(() -> "Ravindra".equals(UserPreferenceManager.Companion.forUser(201, a).getCurrentUser().getFirstName()));
    }

    @Test
    public void aNewPhoneNumberIsSentOnlyAfterTheSignInWarning() throws Exception {
        MyProfileActivity a = open();
        // A changed phone number shows the sign-in warning first and sends nothing, so the backend
        // entry must not contain the new number yet.
        save(a, R.id.edtPhone, "0000000999");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.you_will_need_to_login_again), org.robolectric.Shadows.shadowOf(warning).getMessage().toString());
        assertFalse(backend.get("/api/user @201").toString().contains("0000000999"));

        // Confirming sends the number and finishes the screen. It also marks the user
        // unauthorized, as the warning's sign-in-again message says.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);
        assertEquals("0000000999", backend.get("/api/user @201").getAsJsonObject().getAsJsonObject("phone").get("nationalNumber").getAsString());
        assertTrue(UserPreferenceManager.Companion.forUser(201, a).getUnAuthorized());
    }

    @Test
    public void missingNamesAndShortPhoneNumbersAreRefused() {
        MyProfileActivity a = open();
        // An empty middle name is refused with its own toast before anything is sent.
        save(a, R.id.edtMiddleName, "");
        assertEquals(a.getString(R.string.please_enter_middle_name), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.edtMiddleName)).setText("K");
        // The middle name was set back to a value, so the phone rule is the one that refuses the
        // three-digit number.
        save(a, R.id.edtPhone, "123");
        assertEquals(a.getString(R.string.invalid_phone_no), ShadowToast.getTextOfLatestToast());
        // The backend body still has no middleName, which shows that neither refused save was
        // sent.
        assertFalse(backend.get("/api/user @201").getAsJsonObject().has("middleName"));
    }
}
