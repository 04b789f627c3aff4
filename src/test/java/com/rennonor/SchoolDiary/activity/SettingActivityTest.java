/*
 * Robolectric tests of the settings screen for a signed-in parent or teacher. The signIn helper
 * writes the logged-in id, a profile parsed from JSON, the role and an authorized flag into that
 * user's preferences before each activity is built. The tests click rows and read which activity
 * was started, pick a language in a dialog, or run a sync and read the activity's db once the
 * progress dialog has closed. Locale.setDefault changes the whole JVM, so the After hook sets it
 * back after every test.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v3.LoginActivity;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rey.material.widget.RadioButton;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings shows a parent's and a teacher's rows, changes the language and syncs the school's data. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends StandInTest {

    /** The stand-in's parent (201, "user") or teacher (101, "teacher"), signed in with their profile saved. */
    static void signIn(long id, String role) {
        Context c = RuntimeEnvironment.getApplication();
        AppRennonor.setLoggedInUserId(id);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(id, c);
        // The id is spliced in as a JSON number and the role as a JSON string, so a role
        // containing a quote would break the parse. Both roles get the same name, email and phone.
        prefs.setCurrentUser(new Gson().fromJson("{\"id\":" + id + ",\"firstName\":\"Ravi\",\"middleName\":\"K\",\"lastName\":\"Parent\","
                + "\"role\":\"" + role + "\",\"email\":\"parent@school.test\",\"sex\":\"Male\","
                + "\"phone\":{\"countryCode\":\"91\",\"nationalNumber\":\"0000000201\"}}", UserResponse.class));
        prefs.setUserRole(role);
        prefs.setUnAuthorized(false);
    }

    @After
    public void englishAgain() {
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void aParentHasChildProfilesAndPickupPeopleATeacherHasNeither() {
        signIn(201, "user");
        SettingActivity parent = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, parent.findViewById(R.id.childProfileLayout).getVisibility());
        // The click only records the intent, which getNextStartedActivity then takes off the
        // queue.
        parent.findViewById(R.id.authorizedPeopleLayout).performClick();
        assertEquals(AuthorizedPeopleListActivity.class.getName(), shadowOf(parent).getNextStartedActivity().getComponent().getClassName());

        // Signing in as the teacher replaces the logged-in id, and a second activity is built for
        // that user; the parent's activity is not checked again.
        signIn(101, "teacher");
        SettingActivity teacher = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, teacher.findViewById(R.id.childProfileLayout).getVisibility());
        assertEquals(View.GONE, teacher.findViewById(R.id.authorizedPeopleLayout).getVisibility());
        teacher.findViewById(R.id.changePasswordLayout).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(teacher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenLanguageIsSavedAndSignInStartsAgain() {
        signIn(201, "user");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.changeLanguageLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.btnHindi)).setChecked(true);

        // Checking the Hindi radio button alone, with no confirm click, must save the language
        // code hi and start the sign-in screen again.
        assertEquals("hi", PreferenceManagerKt.INSTANCE.getLanguage(a));
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The flags are compared whole, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, login.getFlags());
    }

    @Test
    public void syncStoresTheSchoolsGradesAndContacts() throws Exception {
        signIn(101, "teacher");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.syncLayout).performClick();
        // The progress dialog is captured right after the click; its closing is the signal that
        // the sync has stored its data.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // a.db is the activity's own database field, read directly: two grades, grade 12's display
        // text, and at least one child in grade 11.
        assertEquals(2, a.db.getAllGrades().size());
        assertEquals("Grade 2 B", a.db.getGradeById(12L).getDisplayText());
        assertFalse(a.db.getChildrenByGradeId(11L).isEmpty());
    }
}
