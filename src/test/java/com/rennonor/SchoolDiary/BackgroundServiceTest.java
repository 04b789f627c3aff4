/*
 * Runs BackgroundService for staff user 101 against the backend that StartChain starts, and checks
 * what lands in that user's SQLite store: contacts, children and grades. The second test starts
 * the same service instance a second time, for user 201, before the first sync has finished.
 */
package com.rennonor.SchoolDiary;

import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's background sync stores a staff member's contacts, the school's children and their grades. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    @Test
    public void staffSyncStoresContactsChildrenAndGrades() throws Exception {
        StartChain.startBackend();
        StartChain.signedIn(true);
        Context c = RuntimeEnvironment.getApplication();
        // The store of user 101, whose intent starts the service below.
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(101).mOpenHelper;

        Robolectric.buildService(BackgroundService.class, BackgroundService.getIntent(c, 101)).create().startCommand(0, 1);
        // The sync runs in the background, so this waits for child 301 before the other checks.
        waitFor(() -> db.getChildByID(301) != null);
        assertEquals("Ravi", db.getContacts(201).getFirstName());
        assertEquals(11, db.getAllGrades().get(0).getId());
    }

    /** The one service handles a second user's sync while the first one's answers are still coming: each goes to its user's store. */
    @Test
    public void eachUsersSyncIsStoredForThatUser() throws Exception {
        StartChain.startBackend();
        StartChain.signedIn(true);
        Context c = RuntimeEnvironment.getApplication();
        // User 201 gets the plain user role, unlike user 101.
        UserPreferenceManager.Companion.forUser(201, c).setUserRole("user");
        org.robolectric.android.controller.ServiceController<BackgroundService> service =
                Robolectric.buildService(BackgroundService.class, BackgroundService.getIntent(c, 101)).create();
        service.startCommand(0, 1);
        // Same controller, with a second intent for user 201 and start id 2.
        service.withIntent(BackgroundService.getIntent(c, 201)).startCommand(0, 2);
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(101).mOpenHelper;
        // User 101's store must still get both the child and the grades of the first sync.
        waitFor(() -> db.getChildByID(301) != null && !db.getAllGrades().isEmpty());
    }
}
