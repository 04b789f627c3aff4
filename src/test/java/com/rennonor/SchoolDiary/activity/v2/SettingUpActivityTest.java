/*
 * Starts SettingUpActivity for teacher 101 against the backend that StartChain starts, and waits
 * for the first screen it launches, which must be HomeActivity. It then checks what setup stored:
 * the setup-complete flag in that user's preferences, and the grades, children and a contact in
 * that user's SQLite database.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.StartChain.nextStarted;
import static com.rennonor.SchoolDiary.StartChain.signedIn;
import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.StartChain;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.activity.HomeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First-time setting up: device, contacts, children, grades and daycare children are fetched, then home. */
@RunWith(RobolectricTestRunner.class)
public class SettingUpActivityTest {
    /**
     * A one-element array lets the polling lambda keep the intent it found, since a lambda cannot
     * assign a local variable.
     */
    private final Intent[] started = new Intent[1];

    @Test
    public void setUpStoresTheSchoolListsAndOpensHome() throws Exception {
        StartChain.startBackend();
        signedIn(false);
        // The intent carries the user id 101, a name, the teacher role and a school name; the last
        // argument is null.
        Intent intent = SettingUpActivity.Companion.getIntent(RuntimeEnvironment.getApplication(), 101, "Asha Teacher", "teacher", "Green Valley School", null);
        Robolectric.buildActivity(SettingUpActivity.class, intent).setup();
        // Each poll moves the next started intent into the array, and the wait ends with the first
        // non-null one.
        waitFor(() -> (started[0] = nextStarted()) != null);
        assertEquals(HomeActivity.class.getName(), started[0].getComponent().getClassName());
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(101, RuntimeEnvironment.getApplication());
        assertTrue(prefs.isSetupComplete());
        // The grades, children and contact are read from the database kept for user 101, the user
        // setup ran for.
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(101).mOpenHelper;
        assertEquals(2, db.getAllGrades().size());
        assertEquals("Grade 1 A", db.getAllGrades().get(0).getDisplayText()); // the daycare children's grade names it too
        assertEquals(2, db.getAllChildren().size());
        assertEquals("Ravi", db.getContact("201").getFirstName());
    }
}
