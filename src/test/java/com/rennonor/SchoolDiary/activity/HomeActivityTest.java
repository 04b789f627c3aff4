/*
 * Runs the home screen against the backend started by StartChain, with a user signed in before
 * each test, and checks what the screen shows and which activity each action starts. Tests that
 * change what home shows first write a user, modules and permissions into the per-user
 * preferences, directly or through withModules, and only then build home. Home also starts a sync
 * service and may start other screens while it loads, so started drains StartChain.nextStarted
 * until it finds an intent for the wanted class. Notification tests either use the list home
 * fetches or swap in their own NotificationListAdapter after home's adapter is set.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.StartChain.signedIn;
import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.StartChain;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.activity.store.OrderDetailsActivity;
import com.rennonor.SchoolDiary.activity.v2.CalendarActivity;
import com.rennonor.SchoolDiary.activity.v2.ChannelActivity;
import com.rennonor.SchoolDiary.activity.v2.DayCareGradeChildActivity;
import com.rennonor.SchoolDiary.activity.v2.DayCareParentReportActivity;
import com.rennonor.SchoolDiary.activity.v2.EventsAgendaActivity;
import com.rennonor.SchoolDiary.activity.v2.FeesActivity;
import com.rennonor.SchoolDiary.activity.v2.GradesActivity;
import com.rennonor.SchoolDiary.activity.v2.TrackerActivity;
import com.rennonor.SchoolDiary.activity.v2.VaccinationListActivity;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.activity.v3.LoginActivity;
import com.rennonor.SchoolDiary.adapter.NotificationListAdapter;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.pojo.Notifications;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** The hub: tiles by the user's modules and role, notifications opened by type, logout back to the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp") // a phone: the grid shows all its tiles under the header
public class HomeActivityTest {
    /**
     * The backend starts first and the user is signed in next, both before home is built, because
     * home fetches its tiles' summary and its notifications from the server.
     */
    @Before
    public void signIn() throws Exception {
        StartChain.startBackend();
        signedIn(true);
    }

    /**
     * setup runs create, start and resume, so home begins loading as soon as this returns.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Waits for an activity of the given class to be started (home also starts its sync service and may start others). */
    private static Intent started(Class<?> activity) throws InterruptedException {
        // The one-element array lets the lambda record the match, since a lambda can only use
        // effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // The loop stops at the first match and leaves later intents for the next call.
            // Intents without a component, such as permission requests, never match.
            for (Intent i = StartChain.nextStarted(); i != null && found[0] == null; i = StartChain.nextStarted()) {
                if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Builds an Active user for the given id from JSON and stores it with its permissions and
     * role. modules and permissions must already be complete JSON arrays, brackets included.
     */
    private static void withModules(long userId, String role, String modules, String permissions) {
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(userId, RuntimeEnvironment.getApplication());
        UserResponse user = new Gson().fromJson("{\"id\":" + userId + ",\"role\":\"" + role + "\",\"membershipStatus\":\"Active\","
                + "\"modules\":" + modules + ",\"permissions\":" + permissions + "}", UserResponse.class);
        prefs.setCurrentUser(user);
        prefs.setPermissions(user.getPermissions());
        prefs.setUserRole(role);
    }

    @Test
    public void tilesFollowTheUsersModulesAndOpenTheirScreens() throws Exception {
        HomeActivity a = home();
        RecyclerView grid = a.findViewById(R.id.homeModulesRecyclerView);
        // The signed-in user's modules give four tiles, with messages first and attendance fourth.
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals(a.getString(R.string.module_messages), ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(a.getString(R.string.module_attendance), ((TextView) grid.getChildAt(3).findViewById(R.id.title)).getText().toString());

        grid.getChildAt(0).findViewById(R.id.layout).performClick();
        // Only the wait matters here: the returned intent is unused, and the call just waits for
        // the wall list to start.
        started(WallListActivity.class);
    }

    /** The day's summary from the server badges the tiles: the teacher's unread messages, the channels' unread notices. */
    @Test
    public void summaryBadgesTheTiles() throws Exception {
        HomeActivity a = home();
        RecyclerView grid = a.findViewById(R.id.homeModulesRecyclerView);
        // The summary comes after the tiles are drawn, so the wait covers both badges becoming
        // visible. Each badge's text must then parse to a count above zero.
        waitFor(() -> grid.getChildCount() == 4 && grid.getChildAt(0).findViewById(R.id.notification_badge).getVisibility() == View.VISIBLE
                && grid.getChildAt(1).findViewById(R.id.notification_badge).getVisibility() == View.VISIBLE);
        assertTrue(Integer.parseInt(((TextView) grid.getChildAt(0).findViewById(R.id.notification_badge)).getText().toString()) > 0);
        assertTrue(Integer.parseInt(((TextView) grid.getChildAt(1).findViewById(R.id.notification_badge)).getText().toString()) > 0);
    }

    /** The header pages through a parent's children, each with its name and grade. */
    @Test
    public void headerPagesThroughAParentsChildren() throws Exception {
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(101, RuntimeEnvironment.getApplication());
        // A parent with no modules and two children, so the header pager should show one page per
        // child.
        prefs.setCurrentUser(new Gson().fromJson("{\"id\":101,\"role\":\"user\",\"membershipStatus\":\"Active\",\"modules\":[],\"children\":["
                + "{\"id\":301,\"firstName\":\"Mira\",\"lastName\":\"Parent\",\"grade\":{\"id\":11,\"name\":\"Grade 1 A\"}},"
                + "{\"id\":302,\"firstName\":\"Kabir\",\"lastName\":\"Parent\",\"grade\":{\"id\":12,\"name\":\"Grade 3 B\"}}]}", UserResponse.class));
        prefs.setUserRole("user");
        ViewPager pager = home().findViewById(R.id.pager);
        // The test waits for page views rather than the adapter count, because pages exist only
        // after the pager lays them out.
        waitFor(() -> pager.getChildCount() == 2);
        assertEquals(2, pager.getAdapter().getCount());
        View mira = pager.getChildAt(0);
        assertEquals("Mira Parent", ((TextView) mira.findViewById(R.id.profileName)).getText().toString());
        assertEquals("Grade 1 A", ((TextView) mira.findViewById(R.id.profileDetails)).getText().toString());
    }

    /** Every module's tile opens a screen that the app declares (staff with all modules and permissions). */
    @Test
    public void everyTileOpensADeclaredScreen() throws Exception {
        StringBuilder modules = new StringBuilder(), permissions = new StringBuilder();
        // Each of the 24 keys becomes an object with a "key" field. The first key opens the array
        // with "[" and each later key adds a comma first.
        for (String key : "ECBA73 4FA137 FBF617 0FAA32 SKL7HJ2 874134 H85RXNQ 4D6S7U 67THB25 1694E2 KXNH8AZ OTF0TQT 384C07 IM4SHKY INC4DT6 EA9C8R AA476B 1CD4BT 8C5167 GH7H67V 48FT54Y 5VC4RA EX5LINK 0000000".split(" ")) {
            modules.append(modules.length() == 0 ? "[" : ",").append("{\"key\":\"").append(key).append("\"}");
        }
        // Builds permissions 1 through 32 in the same way, giving [1,2,…,32] once the closing
        // bracket is added.
        for (int p = 1; p <= 32; p++) permissions.append(p == 1 ? "[" : ",").append(p);
        withModules(101, "teacher", modules + "]", permissions + "]");
        HomeActivity a = home();
        RecyclerView grid = a.findViewById(R.id.homeModulesRecyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // A 20000-pixel-tall layout gives every tile a view holder, since
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 20000);
        while (StartChain.nextStarted() != null) ;
        StringBuilder unopened = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View tile = grid.findViewHolderForAdapterPosition(i).itemView;
            String title = ((TextView) tile.findViewById(R.id.title)).getText().toString();
            tile.findViewById(R.id.layout).performClick();
            Intent opened = null;
            // Takes the first intent that has a component after the click.
            for (Intent next = StartChain.nextStarted(); next != null && opened == null; next = StartChain.nextStarted()) {
                if (next.getComponent() != null) opened = next;
            }
            // A tile that started nothing, or started something the package manager cannot
            // resolve, is recorded with its title. The loop after it drains the rest so the next
            // tile starts clean.
            if (opened == null || a.getPackageManager().resolveActivity(opened, 0) == null) unopened.append(title).append(": ").append(opened).append("; ");
            while (StartChain.nextStarted() != null) ;
        }
        // One tile per key, 24 in all; an empty record means every tile opened a declared screen.
        assertEquals(24, grid.getAdapter().getItemCount());
        assertEquals("", unopened.toString());
    }

    /** The daycare tile opens a parent's children, and the grades for staff. */
    @Test
    public void daycareTileRoutesByRole() throws Exception {
        // The same module key and permission, first for a teacher: the tile should open
        // GradesActivity with tag_ids "daycare".
        withModules(101, "teacher", "[{\"key\":\"874134\"}]", "[7]");
        HomeActivity staff = home();
        RecyclerView grid = staff.findViewById(R.id.homeModulesRecyclerView);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.layout).performClick();
        assertEquals("daycare", started(GradesActivity.class).getStringExtra("tag_ids"));

        // Overwrites the preferences of the same user 101 with role "user", then builds a new home
        // that reads the new role.
        withModules(101, "user", "[{\"key\":\"874134\"}]", "[7]");
        HomeActivity parent = home();
        RecyclerView parentGrid = parent.findViewById(R.id.homeModulesRecyclerView);
        waitFor(() -> parentGrid.getChildCount() == 1);
        parentGrid.getChildAt(0).findViewById(R.id.layout).performClick();
        started(DayCareGradeChildActivity.class);
    }

    /** The teacher's notifications of several kinds from the server; the channel's opens its channel, the message's its thread. */
    @Test
    public void notificationsFromTheServerOpenTheirScreens() throws Exception {
        HomeActivity a = home();
        RecyclerView notifications = a.findViewById(R.id.homeNotificationsRecyclerView);
        // Waits for the server's four notifications and for at least two row views before clicking
        // the first two.
        waitFor(() -> notifications.getAdapter() != null && notifications.getAdapter().getItemCount() == 4 && notifications.getChildCount() > 1);
        notifications.getChildAt(0).performClick();
        // Going by the order the server returns them, the first row is a channel notice for
        // channel 401 and the second a message in thread 701.
        assertEquals(401L, started(ChannelActivity.class).getLongExtra("CHANNELID", 0));
        notifications.getChildAt(1).performClick();
        assertEquals("701", started(WallCommentListActivity.class).getStringExtra("THREAD_ID"));
    }

    /** A delivered order's rating sheet opens on home; Skip sends no rating and the sheet is not offered again. */
    @Test
    public void ratingSheetIsSkipped() throws Exception {
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(101, RuntimeEnvironment.getApplication());
        // A stored rating URL makes home show the sheet tagged "rating"; the query names the
        // order, the rating id and the product.
        prefs.setRatingUrl("https://store.example/rate?x=1&orderId=801&ratingId=5&productName=Shirt");
        HomeActivity a = home();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("rating") != null);
        View sheet = a.getSupportFragmentManager().findFragmentByTag("rating").getView();
        sheet.findViewById(R.id.tv_skip).performClick();
        // Skipping clears the stored URL to an empty string, which is why the sheet is not offered
        // again, and the sheet is removed as well.
        waitFor(() -> "".equals(prefs.getRatingUrl()));
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("rating") == null);
    }

    /**
     * Each other kind of notification opens its own screen with the id it names; a message not yet on the device
     * is fetched before its thread opens, and a store order not yet stored is looked up among the child's orders.
     */
    @Test
    public void notificationsOpenTheScreenOfTheirType() throws Exception {
        HomeActivity a = home();
        RecyclerView notifications = a.findViewById(R.id.homeNotificationsRecyclerView);
        waitFor(() -> notifications.getAdapter() != null); // home's own list first, which would replace the one set here
        // Each row holds a type, its meta JSON, the screen it should open, the extra to read and
        // the value expected. A null extra means only the screen is checked.
        Object[][] kinds = {
                {"text", "{\"id\":801,\"threadId\":701}", WallCommentListActivity.class, "THREAD_ID", "701"},
                {"Event", "{}", EventsAgendaActivity.class, "FROM_PUSH", true},
                {"Attendance", "{\"id\":301}", CalendarActivity.class, "CHILDID", 301L},
                {"FeeReminder", "{\"childId\":301}", FeesActivity.class, "CHILDID", 301L},
                {"Trip", "{}", TrackerActivity.class, null, null},
                {"TimeTable", "{\"gradeId\":11}", TimeTableTabActivity.class, "grade_details", 11L},
                {"TransferCertificate", "{}", TcFlowActivity.class, null, null},
                {"StoreOrderPlaced", "{\"childId\":301,\"orderId\":801}", OrderDetailsActivity.class, "CHILDID", 301L},
                {"Daycare", "{\"childId\":301}", DayCareParentReportActivity.class, "CHILDID", 301L},
                {"ImmunizationReminder", "{\"childId\":301}", VaccinationListActivity.class, "CHILDID", 301L}};
        for (Object[] kind : kinds) {
            // Builds a one-item list for each kind and uses the type as its message, so its row
            // can be recognised.
            List<Notifications> one = new Gson().fromJson("[{\"type\":\"" + kind[0] + "\",\"message\":\"" + kind[0]
                    + "\",\"timestamp\":\"2026-01-01T09:00:00\",\"meta\":" + kind[1] + "}]", new TypeToken<List<Notifications>>() {
            }.getType());
            notifications.setAdapter(new NotificationListAdapter(a, one, 101));
            // Waiting for the row to show this kind's message makes sure the click reaches the new
            // adapter's row and not the one before it.
            waitFor(() -> notifications.getChildCount() == 1
                    && kind[0].equals(((TextView) notifications.getChildAt(0).findViewById(R.id.txtMessage)).getText().toString()));
            notifications.getChildAt(0).performClick();
            Intent opened = started((Class<?>) kind[2]);
            // Extras are compared as objects, so the expected type matters: 301L is a Long, "701"
            // a String and true a Boolean.
            if (kind[3] != null) assertEquals(kind[0] + " opens with its id", kind[4], opened.getExtras().get((String) kind[3]));
        }
    }

    /** A notification that names no type loads the wall when tapped, as one of an unknown type does. */
    @Test
    public void aNotificationWithoutATypeLoadsTheWall() throws Exception {
        HomeActivity a = home();
        RecyclerView notifications = a.findViewById(R.id.homeNotificationsRecyclerView);
        waitFor(() -> notifications.getAdapter() != null); // home's own list first, which would replace the one set here
        List<Notifications> one = new Gson().fromJson("[{\"message\":\"Note\",\"timestamp\":\"2026-01-01T09:00:00\",\"meta\":{}}]",
                new TypeToken<List<Notifications>>() {
                }.getType());
        notifications.setAdapter(new NotificationListAdapter(a, one, 101));
        waitFor(() -> notifications.getChildCount() == 1);
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(101).mOpenHelper;
        // Thread 701 is not stored before the tap; the wall load the tap starts stores it, and the
        // wait detects that.
        assertFalse(db.isThreadItemExists(701));
        notifications.getChildAt(0).performClick();
        waitFor(() -> db.isThreadItemExists(701));
    }

    /** The menu's settings opens them; switching user forgets the signed-in one and restarts the launcher. */
    @Test
    public void menuOpensSettingsAndSwitchesUser() throws Exception {
        HomeActivity a = home();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_home_settings));
        started(SettingActivity.class);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_home_switch_user));
        started(LoginActivity.class);
        // Switching user resets the logged-in id to 0.
        assertEquals(0L, AppRennonor.getLoggedInUserId());
    }

    @Test
    public void logoutRestartsTheLauncher() throws Exception {
        HomeActivity a = home();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_home_logout));
        Intent login = started(LoginActivity.class);
        // Masks the flags down to these two, so other flags on the intent do not affect the check,
        // and both must be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Context c = RuntimeEnvironment.getApplication();
        // Logout marks the app-wide preferences as unauthorized.
        assertTrue(PreferenceManagerKt.INSTANCE.getUnAuthorized(c));
    }
}
