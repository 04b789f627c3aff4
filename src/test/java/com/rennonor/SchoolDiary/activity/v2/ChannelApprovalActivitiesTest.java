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

/** An admin approves a notice waiting for approval, or edits it and approves it; rejected notices are listed with their reason. */
@RunWith(RobolectricTestRunner.class)
public class ChannelApprovalActivitiesTest extends StandInTest {

    /** An admin's pending notices, the one notice listed. */
    private ChannelApprovalPendingActivity pending() throws Exception {
        ChannelListActivityKotlinTest.signInTeacher();
        UserPreferenceManager.Companion.forUser(101L, RuntimeEnvironment.getApplication()).setUserRole("branchAdmin");
        ChannelApprovalPendingActivity a = Robolectric.buildActivity(ChannelApprovalPendingActivity.class).setup().get();
        ListView list = a.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return a;
    }

    @Test
    public void pendingNoticeIsApproved() throws Exception {
        ChannelApprovalPendingActivity a = pending();
        ListView list = a.findViewById(R.id.listView);
        assertEquals("Picnic on Monday", ((ChannelMessage) list.getAdapter().getItem(0)).getText());

        list.getAdapter().getView(0, null, list).findViewById(R.id.approveButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.are_you_sure_you_really_want_to_approve_this_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(a.getString(R.string.channel_approve), ShadowToast.getTextOfLatestToast());

        // it has left the server's pending list and joined the approved one
        Intent approved = new Intent(RuntimeEnvironment.getApplication(), ChannelApprovalRejectActivity.class).putExtra("all_approval_reject", true);
        ListView approvedList = Robolectric.buildActivity(ChannelApprovalRejectActivity.class, approved).setup().get().findViewById(R.id.listView);
        waitFor(() -> approvedList.getAdapter() != null && approvedList.getAdapter().getCount() == 2);
        assertEquals("Picnic on Monday", "Picnic on Monday".equals(((ChannelMessage) approvedList.getAdapter().getItem(0)).getText())
                ? "Picnic on Monday" : ((ChannelMessage) approvedList.getAdapter().getItem(1)).getText());
        ListView again = Robolectric.buildActivity(ChannelApprovalPendingActivity.class).setup().get().findViewById(R.id.listView);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 0);
    }

    @Test
    public void pendingNoticeIsEditedAndApproved() throws Exception {
        ChannelApprovalPendingActivity a = pending();
        ListView list = a.findViewById(R.id.listView);

        list.getAdapter().getView(0, null, list).findViewById(R.id.editButton).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's Approve is set as it shows
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("Picnic on Tuesday");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        // the server holds the notice with the edited text
        assertTrue((backend.get("/api/ChannelMessages/Pending") + " " + backend.get("/api/ChannelMessages/Approved")).contains("Picnic on Tuesday"));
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
}
