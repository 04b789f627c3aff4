package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.StartChain.signedIn;
import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.StartChain;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.ChannelActivity;
import com.rennonor.SchoolDiary.activity.v2.DayCareGradeChildActivity;
import com.rennonor.SchoolDiary.activity.v2.GradesActivity;
import com.rennonor.SchoolDiary.activity.v3.LoginActivity;
import com.rennonor.SchoolDiary.pojo.UserResponse;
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
    @Before
    public void signIn() throws Exception {
        StartChain.startBackend();
        signedIn(true);
    }

    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Waits for an activity of the given class to be started (home also starts its sync service and may start others). */
    private static Intent started(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = StartChain.nextStarted(); i != null && found[0] == null; i = StartChain.nextStarted()) {
                if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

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
        waitFor(() -> grid.getChildCount() == 4);
        assertEquals(a.getString(R.string.module_messages), ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(a.getString(R.string.module_attendance), ((TextView) grid.getChildAt(3).findViewById(R.id.title)).getText().toString());

        grid.getChildAt(0).findViewById(R.id.layout).performClick();
        started(WallListActivity.class);
    }

    /** The daycare tile opens a parent's children, and the grades for staff. */
    @Test
    public void daycareTileRoutesByRole() throws Exception {
        withModules(101, "teacher", "[{\"key\":\"874134\"}]", "[7]");
        HomeActivity staff = home();
        RecyclerView grid = staff.findViewById(R.id.homeModulesRecyclerView);
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.layout).performClick();
        assertEquals("daycare", started(GradesActivity.class).getStringExtra("tag_ids"));

        withModules(101, "user", "[{\"key\":\"874134\"}]", "[7]");
        HomeActivity parent = home();
        RecyclerView parentGrid = parent.findViewById(R.id.homeModulesRecyclerView);
        waitFor(() -> parentGrid.getChildCount() == 1);
        parentGrid.getChildAt(0).findViewById(R.id.layout).performClick();
        started(DayCareGradeChildActivity.class);
    }

    @Test
    public void channelNotificationOpensItsChannel() throws Exception {
        HomeActivity a = home();
        RecyclerView notifications = a.findViewById(R.id.homeNotificationsRecyclerView);
        waitFor(() -> notifications.getChildCount() == 1);
        notifications.getChildAt(0).performClick();
        assertEquals(401L, started(ChannelActivity.class).getLongExtra("CHANNELID", 0));
    }

    /** The menu's settings opens them; switching user forgets the signed-in one and restarts the launcher. */
    @Test
    public void menuOpensSettingsAndSwitchesUser() throws Exception {
        HomeActivity a = home();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_home_settings));
        started(SettingActivity.class);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_home_switch_user));
        started(LoginActivity.class);
        assertEquals(0L, AppRennonor.getLoggedInUserId());
    }

    @Test
    public void logoutRestartsTheLauncher() throws Exception {
        HomeActivity a = home();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_home_logout));
        Intent login = started(LoginActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                login.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        Context c = RuntimeEnvironment.getApplication();
        assertTrue(PreferenceManagerKt.INSTANCE.getUnAuthorized(c));
    }
}
