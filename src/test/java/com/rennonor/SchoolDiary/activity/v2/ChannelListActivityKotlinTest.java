/*
 * Drives the channel list screen under Robolectric and relies on StandInTest for its polling
 * waitFor. The signIn helper stores a user's id, role and server profile in that user's preference
 * store, and the tests then build ChannelListActivityKotlin. The list loads asynchronously, so
 * each test waits until the adapter holds two groups. The order of the two groups is not fixed, so
 * each test finds the "Grade" group by its title and takes 1 minus that index as the other. The
 * tests cover opening a channel, unread counts after reading and after posting, and long-click
 * selection with pinning through the contextual action mode.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ActionMode;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v3.CreateNoticeActivity;
import com.rennonor.SchoolDiary.adapter.ChannelListAdapter;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.Channel;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** The notice board lists the school's channels by type, and a channel opens with the current academic year. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityKotlinTest extends StandInTest {

    /** The data's teacher, signed in with the profile the server gives. */
    public static void signInTeacher() throws Exception {
        // Public and static, so it can be called without an instance of this test; it signs in
        // user 101 with the teacher role.
        signIn(101L, "teacher");
    }

    /** The data's user, signed in with the profile the server gives. */
    private static void signIn(long userId, String role) throws Exception {
        // The app-wide logged-in id is set first, and the preference store on the next line is
        // opened for the same id, so the role, the authorisation flag and the profile all land
        // under this user.
        AppRennonor.setLoggedInUserId(userId);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(userId, RuntimeEnvironment.getApplication());
        prefs.setUserRole(role);
        prefs.setUnAuthorized(false);
        // The profile comes from a GET on the user endpoint for this id and is parsed with Gson
        // into a UserResponse. Screens built after this call read that profile as the current
        // user.
        prefs.setCurrentUser(new Gson().fromJson(NetworkUtils.sendHttpGet("https://api.service.example/api/user", userId).getResponse(), UserResponse.class));
    }

    /** Grade 1 A's unread count on the signed-in user's notice board. */
    private static long gradeOneAUnread() throws Exception {
        // Builds a fresh screen on each call, so the count comes from a new load for whoever is
        // signed in at that moment rather than from an earlier adapter.
        ExpandableListView list = Robolectric.buildActivity(ChannelListActivityKotlin.class).setup().get().findViewById(R.id.listChild);
        ChannelListAdapter adapter = (ChannelListAdapter) list.getExpandableListAdapter();
        // Without this wait, getGroup and getChild below could be called before both groups exist.
        waitFor(() -> adapter.getGroupCount() == 2);
        // Takes the first child of the group titled "Grade". If group 0 has another title, the
        // Grade group is taken to be index 1.
        return adapter.getChild(adapter.getGroup(0).equals("Grade") ? 0 : 1, 0).getUnreadMessagesCount();
    }

    @Test
    public void channelsAreListedByTypeAndOpenTheirMessages() throws Exception {
        signInTeacher();
        ChannelListActivityKotlin a = Robolectric.buildActivity(ChannelListActivityKotlin.class).setup().get();
        ExpandableListView list = a.findViewById(R.id.listChild);
        ChannelListAdapter adapter = (ChannelListAdapter) list.getExpandableListAdapter();
        // Polls until the asynchronous load has filled both groups.
        waitFor(() -> adapter.getGroupCount() == 2);

        int grade = adapter.getGroup(0).equals("Grade") ? 0 : 1;
        assertEquals("Grade", adapter.getGroup(grade));
        // Both groups must already be expanded on the first opening without any tap; grade and 1 -
        // grade cover the two indexes.
        assertTrue("expanded on the first opening", list.isGroupExpanded(grade) && list.isGroupExpanded(1 - grade));
        assertEquals("Grade 1 A Notices", adapter.getChild(grade, 0).getName());
        // Builds the row straight from the adapter and clicks it, so no layout pass is needed; the
        // click must start ChannelActivity.
        adapter.getChildView(grade, 0, false, null, list).performClick();

        // Robolectric records started activities instead of launching them; this returns the
        // intent the click produced.
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), opened.getComponent().getClassName());
        // The channel travels as a JSON string under "CHANNEL" and is parsed back to compare its
        // id with 401.
        assertEquals(401L, new Gson().fromJson(opened.getStringExtra("CHANNEL"), Channel.class).getChannelId());
        // The year is read as a long with a default of 0, so a missing extra fails the comparison
        // against 2026.
        assertEquals(2026L, opened.getLongExtra("academic_year", 0));
    }

    /** A channel's unread count goes once its notices have been read. */
    @Test
    public void aReadChannelHasNoUnreadNotices() throws Exception {
        // The channel is opened and read first. The wait covers both the notice text in a tab and
        // the progress view being hidden, so the reading has finished before the list loads.
        ChannelActivity read = ChannelActivityTest.open();
        waitFor(() -> ChannelActivityTest.tabs(read).stream().anyMatch(t -> t.contains("Bring your art kit tomorrow")) && !read.findViewById(R.id.progressView).isShown());
        ExpandableListView list = Robolectric.buildActivity(ChannelListActivityKotlin.class).setup().get().findViewById(R.id.listChild);
        ChannelListAdapter adapter = (ChannelListAdapter) list.getExpandableListAdapter();
        waitFor(() -> adapter.getGroupCount() == 2);
        int grade = adapter.getGroup(0).equals("Grade") ? 0 : 1;
        // Name and count are polled together because the count can change after the groups first
        // appear.
        waitFor(() -> adapter.getChild(grade, 0).getName().equals("Grade 1 A Notices") && adapter.getChild(grade, 0).getUnreadMessagesCount() == 0);
    }

    /** A teacher's new notice is unread for the channel's parent, not for the teacher who posted it. */
    @Test
    public void aNewNoticeIsUnreadForTheOthers() throws Exception {
        signInTeacher();
        // The channel is given as raw JSON in the same shape that the list sends under "CHANNEL".
        // canWrite is true so that the teacher may post.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateNoticeActivity.class).putExtra("TAB", 0)
                .putExtra("CHANNEL", "{\"channelId\":401,\"name\":\"Grade 1 A Notices\",\"type\":\"Grade\",\"canWrite\":true}");
        CreateNoticeActivity post = Robolectric.buildActivity(CreateNoticeActivity.class, intent).setup().get();
        ((EditText) post.findViewById(R.id.edtMessage)).setText("Sports kit on Monday");
        // Sending goes through the options handler with a fake item carrying the send id. The post
        // completes asynchronously, so the test waits for the screen to finish.
        post.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        waitFor(post::isFinishing);
        // The teacher who posted sees 1 unread, while user 201 sees 2 for the same channel: the
        // new notice counts as unread only for the other user.
        assertEquals(1L, gradeOneAUnread());
        // Switches the logged-in user; gradeOneAUnread then builds a new screen, so this count is
        // loaded for user 201.
        signIn(201L, "user");
        assertEquals(2L, gradeOneAUnread());
    }

    @Test
    public void onlyGradeChannelsAreSelectedAndSeveralArePinned() throws Exception {
        signInTeacher();
        ChannelListActivityKotlin a = Robolectric.buildActivity(ChannelListActivityKotlin.class).setup().get();
        ExpandableListView list = a.findViewById(R.id.listChild);
        ChannelListAdapter adapter = (ChannelListAdapter) list.getExpandableListAdapter();
        waitFor(() -> adapter.getGroupCount() == 2);
        int grade = adapter.getGroup(0).equals("Grade") ? 0 : 1;
        int school = 1 - grade;

        // A long click on a School channel must start no selection, so the count stays 0; a long
        // click on a Grade channel selects it, so the count becomes 1.
        adapter.getChildView(school, 0, false, null, list).performLongClick();
        assertEquals(0, adapter.getSelectedCount());
        adapter.getChildView(grade, 0, false, null, list).performLongClick();
        assertEquals(1, adapter.getSelectedCount());
        assertTrue(adapter.getSelectedChannels().get(0).getName().contains("Grade 1 A"));

        // several are picked; the contextual bar offers to pin the unpinned channels picked
        adapter.getChildView(grade, 1, false, null, list).performLongClick();
        // Two Grade channels are now selected.
        assertEquals(2, adapter.getSelectedCount());
        // The action mode sits in a private field and is read by reflection to reach its menu.
        Field mode = ChannelListActivityKotlin.class.getDeclaredField("mActionMode");
        mode.setAccessible(true);
        MenuItem pin = ((ActionMode) mode.get(a)).getMenu().findItem(R.id.action_pin);
        // With only unpinned channels selected, the item is titled with the pin string; performing
        // it must pin both selected channels.
        assertEquals(a.getString(R.string.pin), pin.getTitle().toString());
        ((ActionMode) mode.get(a)).getMenu().performIdentifierAction(R.id.action_pin, 0);
        assertTrue(adapter.getChild(grade, 0).isPinned() && adapter.getChild(grade, 1).isPinned());
    }
}
