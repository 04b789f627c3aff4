/*
 * Drives the broadcast-list flow through real activities. A teacher with one parent contact opens
 * the recipients screen, follows the add item's intent into the naming screen, then follows that
 * screen's intent into the member picker. Each screen is built from the intent the previous one
 * started, so extras pass along as the app sends them. The tests read the request the backend
 * received, or the lack of one. They also cover the empty-name and no-member refusals and hiding
 * the add item from a plain user.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v2.ChannelListActivityKotlinTest;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Staff make a broadcast list from the recipients screen: a name, then its members among the contacts. */
@RunWith(RobolectricTestRunner.class)
public class AddTagActivityTest extends StandInTest {

    /**
     * The parent contact gives the member picker exactly one row, which the tests rely on as
     * position 0.
     */
    private static void signInTeacherWithAParent() throws Exception {
        ChannelListActivityKotlinTest.signInTeacher();
        Family.parentContact(101L);
    }

    /** The list's name from the recipients screen's add item to the members' screen. */
    private static SelectContactActivity named(String name) throws Exception {
        // The flow starts on the recipients screen rather than on AddTagActivity directly, so the
        // test also checks that the add item opens the naming screen.
        TagsContactsListActivity recipients = Robolectric.buildActivity(TagsContactsListActivity.class).setup().get();
        recipients.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        Intent add = shadowOf(recipients).getNextStartedActivity();
        AddTagActivity a = Robolectric.buildActivity(AddTagActivity.class, add).setup().get();
        ((EditText) a.findViewById(R.id.edittext)).setText(name);
        // Confirming a valid name finishes this screen and starts the member picker, so the next
        // started intent is the picker's.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        assertTrue(a.isFinishing());
        return Robolectric.buildActivity(SelectContactActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aNamedListIsSentWithItsPickedMembers() throws Exception {
        signInTeacherWithAParent();
        SelectContactActivity members = named("Bus 4 parents");
        ListView contacts = members.findViewById(R.id.listRecipients);
        // Only the contact added by the helper is listed; position 0 below is that parent.
        assertEquals(1, contacts.getCount());
        contacts.performItemClick(null, 0, 0);
        members.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        // Saving is asynchronous, so the test waits until the picker finishes before it reads the
        // toast and the request.
        waitFor(members::isFinishing);
        assertEquals(members.getString(R.string.broadcast_list_created), ShadowToast.getTextOfLatestToast());
        JsonObject sent = backend.get("/api/tag").getAsJsonObject();
        assertEquals("Bus 4 parents", sent.get("name").getAsString());
        // Only the picked contact's id, 201, is sent, as a JSON array.
        assertEquals("[201]", sent.get("members").toString());
        // settings' sync brings it among the recipients' lists
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Tapping sync on the settings screen loads lists from the server into the local database.
        // The wait ends once the new list's name is stored there.
        settings.findViewById(R.id.syncLayout).performClick();
        waitFor(() -> settings.db.getAllTag().stream().anyMatch(t -> t.getName().equals("Bus 4 parents")));
    }

    @Test
    public void aListNeedsANameAndAMember() throws Exception {
        signInTeacherWithAParent();
        AddTagActivity a = Robolectric.buildActivity(AddTagActivity.class).setup().get();
        // With the name field left empty, confirming shows an alert and the screen stays open.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        assertEquals(a.getString(R.string.please_enter_broadcast_list_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(a.isFinishing());

        SelectContactActivity members = named("Bus 4 parents");
        ListView contacts = members.findViewById(R.id.listRecipients);
        contacts.performItemClick(null, 0, 0);
        // A second click on the same row unpicks it, so the list has a name but zero members.
        contacts.performItemClick(null, 0, 0);
        members.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        assertEquals(members.getString(R.string.please_select_atleast_one_contact), ShadowToast.getTextOfLatestToast());
        assertFalse(members.isFinishing());
        // Refused input never reaches the server: no tag request was recorded.
        assertNull(backend.get("/api/tag"));
    }

    @Test
    public void onlyStaffMayAddAList() throws Exception {
        signInTeacherWithAParent();
        RoboMenu menu = new RoboMenu(RuntimeEnvironment.getApplication());
        // Each check builds a fresh menu, so items from the teacher's menu can't leak into the
        // plain user's check.
        Robolectric.buildActivity(TagsContactsListActivity.class).setup().get().onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_add));

        // Signing in as user 201 with the "user" role switches to a non-staff account, whose
        // recipients menu has no add item.
        Family.signedIn(201, "user");
        menu = new RoboMenu(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(TagsContactsListActivity.class).setup().get().onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.action_add));
    }
}
