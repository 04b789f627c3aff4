package com.rennonor.SchoolDiary.viewmodels;

import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import backend.Backend;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.StartChain;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Setting up a parent (role "user"): the grades kept are those of the parent's children, not the school's; no answer still ends it. */
@RunWith(RobolectricTestRunner.class)
public class SettingUpActivityViewModelTest {
    @Test
    public void parentsGradesComeFromTheirChildren() throws Exception {
        StartChain.startBackend();
        setUpParent();
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(201).mOpenHelper;
        assertEquals(2, db.getAllChildren().size());
        // staff get the school's two grades; the parent's children are all in one
        assertEquals(1, db.getAllGrades().size());
        assertEquals("Grade 1 A", db.getAllGrades().get(0).getDisplayText());
    }

    @Test
    public void aParentWhoseChildrenCantBeFetchedStillFinishesSetUp() throws Exception {
        StartChain.startBackend();
        Backend down = new Backend();
        System.setProperty("schooldiary.server", down.start());
        down.stop();
        setUpParent();
    }

    /** The parent Ravi (201), signed in, sets up until it is complete. */
    private static void setUpParent() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManagerKt.INSTANCE.setAuthorization("token-201", app);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(201, app);
        prefs.setUserRole("user");
        new SettingUpActivityViewModel(app).setUp(201);
        waitFor(prefs::isSetupComplete);
    }
}
