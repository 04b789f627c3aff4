package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.WallPendingListActivity;
import com.rennonor.SchoolDiary.pojo.Module;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** An approver approves a message waiting in its thread (a teacher's single PDF too); the wall's menu lists it among the approved ones. */
@RunWith(RobolectricTestRunner.class)
public class MessageApproveActivityTest extends StandInTest {

    /** The approver's screen of a thread's pending messages, after the wall's first sync. */
    private static WallPendingListActivity pendingThread(long userId, long threadId) throws InterruptedException {
        Family.signedIn(userId, "branchAdmin");
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(userId, RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(WallListActivity.class).setup();
        waitFor(() -> prefs.getNewerThan() != 0);
        Intent thread = new Intent(RuntimeEnvironment.getApplication(), WallPendingListActivity.class).putExtra("threadId", threadId);
        return Robolectric.buildActivity(WallPendingListActivity.class, thread).setup().get();
    }

    @Test
    public void anApprovedMessageJoinsTheApprovedList() throws Exception {
        WallPendingListActivity pending = pendingThread(101, 703L);
        ListView messages = pending.findViewById(R.id.listMessages);
        assertEquals("Can Mira skip swimming this week?", ((Wall) messages.getAdapter().getItem(0)).getText());
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.btnApprove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(pending::isFinishing);

        MessageApproveActivity approved = Robolectric.buildActivity(MessageApproveActivity.class).setup().get();
        ListView list = approved.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && contains(list, "Can Mira skip swimming this week?"));
    }

    @Test
    public void aTeachersSinglePdfMessageIsApprovedAlone() throws Exception {
        WallPendingListActivity pending = pendingThread(103, 705L);
        ListView messages = pending.findViewById(R.id.listMessages);
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.btnApprove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(pending::isFinishing);
        for (JsonElement post : backend.get("/api/wall").getAsJsonObject().getAsJsonArray("wallResponses")) {
            if (post.getAsJsonObject().get("id").getAsLong() == 841) assertEquals("approved", post.getAsJsonObject().get("status").getAsString());
        }
    }

    @Test
    public void aRejectedThreadLeavesThePendingList() throws Exception {
        Family.signedIn(101, "branchAdmin");
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(101, RuntimeEnvironment.getApplication());
        prefs.setModules(new ArrayList<>(Collections.singletonList(new Module("G7W64J")))); // approvals
        WallListActivity wall = Robolectric.buildActivity(WallListActivity.class).setup().get();
        waitFor(() -> prefs.getNewerThan() != 0);
        ((ViewPager) wall.findViewById(com.rennonor.R.id.viewPager)).setCurrentItem(2); // the pending tab
        shadowOf(Looper.getMainLooper()).idle();
        ListView threads = wall.findViewById(R.id.listView);
        int pending = threads.getAdapter().getCount();
        threads.getAdapter().getView(0, null, threads).findViewById(R.id.btnReject).performClick();
        AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(reason).getView()).setText("Not now");
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's show sets its Reject button's check
        reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> wall.getString(R.string.thread_reject).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(pending - 1, threads.getAdapter().getCount());
    }

    private static boolean contains(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (text.equals(((Wall) list.getAdapter().getItem(i)).getText())) return true;
        return false;
    }
}
