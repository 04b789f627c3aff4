/*
 * Covers the notice-approval screens for a teacher whose stored role is set to branchAdmin. The
 * pending list holds one notice, which is approved either as is or after editing; either way the
 * approved list then holds two. The rejected list shows one notice with its reason. A notice
 * rejected on the server is shown ahead of the locally kept rejected list. pendingNotices and
 * approvedNotices each build a screen and wait until its ListView adapter reaches the expected
 * count, so the asserts after them read a loaded list.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An admin approves a notice waiting for approval, as it is (it joins its channel) or edited; rejected notices are listed with their reason. */
@RunWith(RobolectricTestRunner.class)
public class ChannelApprovalActivitiesTest extends StandInTest {

    /** The admin's screen of the notices waiting for approval, loaded. */
    private static ChannelApprovalPendingActivity pendingNotices() throws Exception {
        ChannelListActivityKotlinTest.signInTeacher();
        // Setting the role to branchAdmin for user 101 after sign-in lets this teacher use the
        // admin screens.
        UserPreferenceManager.Companion.forUser(101L, RuntimeEnvironment.getApplication()).setUserRole("branchAdmin");
        ChannelApprovalPendingActivity a = Robolectric.buildActivity(ChannelApprovalPendingActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("Picnic on Monday", ((ChannelMessage) list.getAdapter().getItem(0)).getText());
        return a;
    }

    /** The server's approved notices as their screen lists them, once there are count of them. */
    private static ListView approvedNotices(int count) throws InterruptedException {
        // all_approval_reject set to true lists the approved notices; rejectedNoticesAreListed
        // passes false to get the rejected ones.
        Intent approved = new Intent(RuntimeEnvironment.getApplication(), ChannelApprovalRejectActivity.class).putExtra("all_approval_reject", true);
        ListView approvedList = Robolectric.buildActivity(ChannelApprovalRejectActivity.class, approved).setup().get().findViewById(R.id.listView);
        waitFor(() -> approvedList.getAdapter() != null && approvedList.getAdapter().getCount() == count);
        return approvedList;
    }

    @Test
    public void pendingNoticeIsApproved() throws Exception {
        ChannelApprovalPendingActivity a = pendingNotices();
        ListView list = a.findViewById(R.id.listView);

        // getView builds the row on its own from the adapter. Its approve button opens a
        // confirmation dialog, which is read back as the latest dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.approveButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.are_you_sure_you_really_want_to_approve_this_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pending list empties once the approval has gone through, and only then is the
        // confirmation toast checked.
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(a.getString(R.string.channel_approve), ShadowToast.getTextOfLatestToast());

        // it has left the server's pending list and joined the approved one
        ListView approvedList = approvedNotices(2);
        // The test does not rely on the order of the two approved items. The expression picks
        // whichever item is the picnic notice; if neither is, the second item's text fails the
        // assert.
        assertEquals("Picnic on Monday", "Picnic on Monday".equals(((ChannelMessage) approvedList.getAdapter().getItem(0)).getText())
                ? "Picnic on Monday" : ((ChannelMessage) approvedList.getAdapter().getItem(1)).getText());
        // A fresh pending screen fetches again, so an empty list there shows the approval reached
        // the server and not just the screen's own list.
        ListView again = Robolectric.buildActivity(ChannelApprovalPendingActivity.class).setup().get().findViewById(R.id.listView);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 0);
        // and its channel shows it
        ChannelActivity channel = ChannelActivityTest.open();
        waitFor(() -> ChannelActivityTest.tabs(channel).stream().anyMatch(t -> t.contains("Picnic on Monday")));
    }

    @Test
    public void anEditedNoticeIsApproved() throws Exception {
        ListView list = pendingNotices().findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.editButton).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's show sets its Approve button's check
        ((EditText) shadowOf(edit).getView()).setText("Picnic on Tuesday");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        ListView approved = approvedNotices(2);
        // Both approved texts are joined so that the assert message shows them if the edited text
        // is missing.
        String texts = ((ChannelMessage) approved.getAdapter().getItem(0)).getText() + ", " + ((ChannelMessage) approved.getAdapter().getItem(1)).getText();
        assertTrue(texts, texts.contains("Picnic on Tuesday"));
    }

    @Test
    public void rejectedNoticesAreListed() throws Exception {
        ChannelListActivityKotlinTest.signInTeacher();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelApprovalRejectActivity.class)
                .putExtra("all_approval_reject", false);
        ChannelApprovalRejectActivity a = Robolectric.buildActivity(ChannelApprovalRejectActivity.class, intent).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        ChannelMessage rejected = (ChannelMessage) list.getAdapter().getItem(0);
        assertEquals("Holiday tomorrow", rejected.getText());
        assertEquals("Not confirmed yet", rejected.getRejectReason());
    }

    @Test
    public void aNoticeRejectedSinceTheKeptListJoinsItBeforeAnyPendingListIsKept() throws Exception {
        // The running backend is stopped and replaced with one that answers only the all-messages
        // "newerThan/0" path.
        backend.stop();
        String notice = "{\"messageId\": %d, \"channelId\": 401, \"type\": \"notice\", \"text\": \"%s\", \"status\": \"rejected\","
                + " \"createdOn\": \"2026-12-0%dT09:00:00\", \"updatedOn\": \"2026-12-0%<dT09:00:00\", \"attachments\": [],"
                + " \"createdBy\": {\"id\": 101, \"firstName\": \"Asha\", \"lastName\": \"Teacher\"}}";
        backend = com.rennonor.SchoolDiary.activity.Family.backendWith("{\"/api/ChannelMessages/All/newerThan/0\": ["
                + String.format(notice, 9103, "Trip on Friday", 3) + "]}");
        ChannelListActivityKotlinTest.signInTeacher();
        ChannelMessage kept = new com.google.gson.Gson().fromJson(String.format(notice, 9102, "Holiday tomorrow", 1), ChannelMessage.class);
        // The kept rejected list, holding notice 9102, is stored for user 101 before the screen
        // opens, so the screen starts with it.
        UserPreferenceManager.Companion.forUser(101L, RuntimeEnvironment.getApplication()).setChannelRejected(java.util.Collections.singletonList(kept));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelApprovalRejectActivity.class)
                .putExtra("all_approval_reject", false);
        ListView list = Robolectric.buildActivity(ChannelApprovalRejectActivity.class, intent).setup().get().findViewById(R.id.listView);
        // A count of two means the server's notice joined the kept one instead of replacing it.
        // The server's later notice comes first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Trip on Friday", ((ChannelMessage) list.getAdapter().getItem(0)).getText());
    }
}
