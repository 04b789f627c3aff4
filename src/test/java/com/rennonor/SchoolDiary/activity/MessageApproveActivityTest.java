/*
 * Exercises message approval end to end. An approver, user 103 signed in as branchAdmin, approves,
 * edits or rejects a message from a thread's pending screen or from the wall's pending tab. The
 * tests then check the approver's local store, the backend's wall posts and the approved list.
 * Every approver path first builds WallListActivity and waits for getNewerThan to become non-zero,
 * which is how these tests tell that the first wall sync has run before later screens read the
 * stored threads. The teacher flows sign in teacher 101 with module G7W64J, write through
 * WallCommentListActivity, and then switch to parent 201 to see what the parent's wall shows
 * before and after approval.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.activity.v2.WallPendingListActivity;
import com.rennonor.SchoolDiary.pojo.Module;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An approver approves a message waiting in its thread (a teacher's single PDF too; the wall's menu lists it among the
 * approved ones) or rejects it, and a teacher's new message waits for the approver before it reaches the parent.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageApproveActivityTest extends StandInTest {

    /** The approver's screen of a thread's pending messages, after the wall's first sync. */
    private static WallPendingListActivity pendingThread(long userId, long threadId) throws InterruptedException {
        // The pending screen reads what the wall's sync stored, so the wall is built and synced
        // before the thread screen opens.
        Family.signedIn(userId, "branchAdmin");
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(userId, RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(WallListActivity.class).setup();
        // Holds the test until the sync has recorded a non-zero mark in this user's preferences.
        waitFor(() -> prefs.getNewerThan() != 0);
        // The threadId extra selects whose pending messages the screen lists, for example 703 or
        // 705.
        Intent thread = new Intent(RuntimeEnvironment.getApplication(), WallPendingListActivity.class).putExtra("threadId", threadId);
        return Robolectric.buildActivity(WallPendingListActivity.class, thread).setup().get();
    }

    @Test
    public void anApprovedMessageJoinsTheApprovedList() throws Exception {
        WallPendingListActivity pending = pendingThread(103, 703L);
        ListView messages = pending.findViewById(R.id.listMessages);
        // Thread 703's first pending message; the thread's other pending message is left alone and
        // is checked through storedPending below.
        assertEquals("Can Mira skip swimming this week?", ((Wall) messages.getAdapter().getItem(0)).getText());
        // getView with a null convert view inflates a fresh row, so its button's handler runs
        // without the ListView ever laying out.
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.btnApprove).performClick();
        // The approve click only asks for confirmation. The positive button sends the approval,
        // after which the pending screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(pending::isFinishing);
        // After approval, only the other message is left under pendingApproval in the approver's
        // store.
        assertEquals("[The term report is attached.]", storedPending().toString());

        // A fresh approved-list screen reads the store, and the wait passes once the just-approved
        // message is listed there.
        MessageApproveActivity approved = Robolectric.buildActivity(MessageApproveActivity.class).setup().get();
        ListView list = approved.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && contains(list, "Can Mira skip swimming this week?"));
    }

    /** A direct message that the server lists with no recipients is among the approved ones, under its sender. */
    @Test
    public void anApprovedMessageWithoutRecipientsIsListedUnderItsSender() throws Exception {
        // Appended to the backend's wall posts before the approver signs in, so that the first
        // sync brings it. It is an approved direct post whose recipients array is empty.
        backend.get("/api/wall").getAsJsonObject().getAsJsonArray("wallResponses").add(new JsonParser().parse("{\"id\":861,\"threadId\":707,"
                + "\"messageType\":\"text/plain\",\"text\":\"Mira is back on Monday.\",\"timestamp\":\"2026-12-04T08:30:00\",\"displayTime\":\"2026-12-04T08:30:00\","
                + "\"createdBy\":{\"id\":201,\"firstName\":\"Ravi\",\"lastName\":\"Parent\"},\"recipients\":[],\"status\":\"approved\",\"threadStatus\":\"open\","
                + "\"childName\":\"Mira Parent\",\"category\":\"General\",\"replies\":0,\"delivered\":true}"));
        Family.signedIn(103, "branchAdmin");
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(103, RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(WallListActivity.class).setup(); // the approver's wall's first sync
        waitFor(() -> prefs.getNewerThan() != 0);

        ListView list = Robolectric.buildActivity(MessageApproveActivity.class).setup().get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && contains(list, "Mira is back on Monday."));
        // Finds the row by its text because list order is not asserted. The loop relies on the
        // wait above having seen the post, or it would run past the end of the adapter.
        int row = 0;
        while (!"Mira is back on Monday.".equals(((Wall) list.getAdapter().getItem(row)).getText())) row++;
        android.view.View view = list.getAdapter().getView(row, null, list);
        assertEquals("Ravi Parent", ((android.widget.TextView) view.findViewById(R.id.txtContactName)).getText().toString());
        // With no recipients the recipient line is hidden, and the row is labelled with the
        // creator's name.
        assertEquals(android.view.View.GONE, view.findViewById(R.id.txtRecipient).getVisibility());
    }

    @Test
    public void anEditedMessageIsApproved() throws Exception {
        WallPendingListActivity pending = pendingThread(103, 703L);
        ListView messages = pending.findViewById(R.id.listMessages);
        // The edit button opens a dialog whose view is an EditText holding the message text.
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.btnEdit).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText("Can Mira skip swimming on Monday?");
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's show sets its Approve button's check
        // The positive button approves the message with the edited text.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(pending::isFinishing);
        assertEquals("[The term report is attached.]", storedPending().toString());
        // The backend post 821 is expected to carry the approved status after the edit.
        assertEquals("approved", status(821));
    }

    @Test
    public void aTeachersSinglePdfMessageIsApprovedAlone() throws Exception {
        // Thread 705 holds the teacher's single PDF message, whose backend post is 841.
        WallPendingListActivity pending = pendingThread(103, 705L);
        ListView messages = pending.findViewById(R.id.listMessages);
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.btnApprove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(pending::isFinishing);
        assertEquals("approved", status(841));
    }

    /** The approver's wall, synced, on its pending tab. */
    private static ActivityController<WallListActivity> pendingTab() throws InterruptedException {
        Family.signedIn(103, "branchAdmin");
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(103, RuntimeEnvironment.getApplication());
        prefs.setModules(new ArrayList<>(Collections.singletonList(new Module("G7W64J")))); // approvals
        // Modules are set before the wall is built so that the approvals tab exists when the
        // activity is created.
        ActivityController<WallListActivity> wall = Robolectric.buildActivity(WallListActivity.class).setup();
        waitFor(() -> prefs.getNewerThan() != 0);
        ((ViewPager) wall.get().findViewById(com.rennonor.R.id.viewPager)).setCurrentItem(2); // the pending tab
        // Idling runs the posted page change so that the pending tab's list exists and is filled
        // when the caller looks up R.id.listView.
        shadowOf(Looper.getMainLooper()).idle();
        return wall;
    }

    @Test
    public void aRejectedMessageLeavesThePendingList() throws Exception {
        WallPendingListActivity pending = pendingThread(103, 703L);
        ListView messages = pending.findViewById(R.id.listMessages);
        // The reject button opens the reason dialog that rejectFor fills in and confirms.
        messages.getAdapter().getView(0, null, messages).findViewById(R.id.btnReject).performClick();
        rejectFor("Not now");
        waitFor(pending::isFinishing);
        assertEquals("[The term report is attached.]", storedPending().toString()); // kept rejected in the store
    }

    @Test
    public void aRejectedThreadStaysOffThePendingTab() throws Exception {
        ActivityController<WallListActivity> wall = pendingTab();
        ListView threads = wall.get().findViewById(R.id.listView);
        // The thread count before rejecting; after the reload, exactly one fewer is expected.
        int pending = threads.getAdapter().getCount();
        threads.getAdapter().getView(0, null, threads).findViewById(R.id.btnReject).performClick();
        rejectFor("Not now");
        // The toast with the thread_reject string is the sign that the reject call has completed.
        waitFor(() -> wall.get().getString(R.string.thread_reject).equals(ShadowToast.getTextOfLatestToast()));
        wall.pause().resume(); // the tab reloads the stored threads
        assertEquals(pending - 1, ((ListView) wall.get().findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** Gives the reason in the reject dialog and rejects. */
    private static void rejectFor(String reason) {
        // The latest dialog is the one the reject button just opened, and its view is the reason
        // field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(reason);
        shadowOf(Looper.getMainLooper()).idle(); // the dialog's show sets its Reject button's check
        // The positive button is the Reject button, and it is clicked only after the idle above.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aTeachersNewMessageWaitsForTheApproverThenReachesTheParent() throws Exception {
        // the teacher writes to Ravi: the school approves messages, so it waits
        teacherOfASchoolThatApprovesMessages();
        Family.parentContact(101);
        // Gson builds a MyContact holding only id 201, the parent that parentsWall later signs in.
        writes(new Gson().fromJson("{\"id\":201}", MyContact.class), "Please return the library book.");
        WallListActivity parents = parentsWall();
        // Waiting for a thread the parent already sees makes sure the page has loaded, so the
        // absence check below cannot pass on an empty page.
        waitFor(() -> page(parents).contains("Noted, thank you."));
        assertTrue(!page(parents).contains("Please return the library book."));
        Robolectric.buildActivity(HomeActivity.class).setup(); // nor counts on home's Messages badge
        // The summary is null until the home screen has fetched it. The expected two unread leaves
        // the waiting message out.
        waitFor(() -> UserPreferenceManager.Companion.forUser(201, parents).getSummary() != null);
        assertEquals(2, UserPreferenceManager.Companion.forUser(201, parents).getSummary().getUnreadMessages());

        // the approver's pending tab lists it; approved, it reaches the parent
        ActivityController<WallListActivity> wall = pendingTab();
        ListView threads = wall.get().findViewById(R.id.listView);
        int row = 0;
        while (!"Please return the library book.".equals(((Wall) threads.getAdapter().getItem(row)).getText())) row++;
        // The approver's tab row for the teacher's message, found by text and approved through the
        // confirmation dialog.
        threads.getAdapter().getView(row, null, threads).findViewById(R.id.btnApprove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> wall.get().getString(R.string.thread_approve).equals(ShadowToast.getTextOfLatestToast()));
        // Signs the parent in again and opens a new wall, which loads after the approval, so the
        // message now reaches the parent.
        WallListActivity approved = parentsWall();
        waitFor(() -> page(approved).contains("Please return the library book."));
    }

    @Test
    public void aTeachersMessageToAListWaitsAsOneAndIsApprovedForEachMember() throws Exception {
        teacherOfASchoolThatApprovesMessages();
        AppRennonor.getSqliteHelper(101).mOpenHelper.addTags(Collections.singletonList(new Gson().fromJson("{\"id\":\"1\",\"name\":\"Grade 1 A parents\",\"members\":["
                + "{\"id\":\"201\",\"role\":\"user\",\"firstName\":\"Ravi\",\"lastName\":\"Parent\"},{\"id\":\"202\",\"role\":\"user\",\"firstName\":\"Leela\",\"lastName\":\"Parent\"}]}", Tag.class)), false); // as the contacts' sync keeps it
        // The tag with its two members was stored just above, and the two approved posts checked
        // below match those members.
        writes(new Gson().fromJson("{\"id\":\"1\"}", Tag.class), "School closes early on Friday");

        // the approver's pending tab lists it once, to the list; approved, it reaches each member
        ListView threads = pendingTab().get().findViewById(R.id.listView);
        List<Integer> rows = new ArrayList<>();
        // Collects every row with the text, not only the first, so that the assert shows the list
        // message is pending as a single thread.
        for (int i = 0; i < threads.getAdapter().getCount(); i++) if ("School closes early on Friday".equals(((Wall) threads.getAdapter().getItem(i)).getText())) rows.add(i);
        assertEquals(1, rows.size());
        android.view.View row = threads.getAdapter().getView(rows.get(0), null, threads);
        // The single pending row is addressed to the list by its name, not to each member.
        assertEquals("To Grade 1 A parents", ((android.widget.TextView) row.findViewById(R.id.txtRecipient)).getText().toString());
        row.findViewById(R.id.btnApprove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wall controller is not kept here, so the string is read through the list's context.
        waitFor(() -> threads.getContext().getString(R.string.thread_approve).equals(ShadowToast.getTextOfLatestToast()));
        List<String> statuses = new ArrayList<>();
        // Scans all backend posts with this text: the single pending thread becomes one post per
        // member, and both must be approved.
        for (JsonElement post : backend.get("/api/wall").getAsJsonObject().getAsJsonArray("wallResponses"))
            if (post.getAsJsonObject().get("text").getAsString().equals("School closes early on Friday")) statuses.add(post.getAsJsonObject().get("status").getAsString());
        assertEquals("[approved, approved]", statuses.toString());
        WallListActivity approved = parentsWall();
        waitFor(() -> page(approved).contains("School closes early on Friday"));
    }

    /** The parent's wall, opened. */
    private static WallListActivity parentsWall() {
        // Signs in parent 201 and opens their wall, which loads that user's threads.
        Family.signedIn(201, "user");
        return Robolectric.buildActivity(WallListActivity.class).setup().get();
    }

    /** The threads of the parent's one page (none yet before it shows). */
    private static List<String> page(WallListActivity wall) {
        // Returns an empty list until the wall shows its first page, so callers can poll
        // contains() without a null check.
        List<List<String>> pages = WallListActivityTest.pages(wall);
        return pages.isEmpty() ? new ArrayList<>() : pages.get(0);
    }

    @Test
    public void anApprovedThreadStaysOffThePendingTab() throws Exception {
        ActivityController<WallListActivity> wall = pendingTab();
        ListView threads = wall.get().findViewById(R.id.listView);
        // Count before approving; after the reload, the approved thread must no longer be listed.
        int pending = threads.getAdapter().getCount();
        threads.getAdapter().getView(0, null, threads).findViewById(R.id.btnApprove).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> wall.get().getString(R.string.thread_approve).equals(ShadowToast.getTextOfLatestToast()));
        // Pause then resume makes the tab reload the stored threads, which is when the approved
        // thread drops out.
        wall.pause().resume(); // the tab reloads the stored threads
        assertEquals(pending - 1, ((ListView) wall.get().findViewById(R.id.listView)).getAdapter().getCount());
    }

    /** The stand-in's status of the wall post. */
    private String status(long id) {
        // Linear search by id through the backend's wallResponses; returns null if no post has
        // that id.
        for (JsonElement post : backend.get("/api/wall").getAsJsonObject().getAsJsonArray("wallResponses")) {
            if (post.getAsJsonObject().get("id").getAsLong() == id) return post.getAsJsonObject().get("status").getAsString();
        }
        return null;
    }

    /** The texts of the messages that the approver's store keeps waiting for approval. */
    private static List<String> storedPending() {
        List<String> texts = new ArrayList<>();
        // Always reads approver 103's store, whichever user is signed in, limited to 100 items.
        for (Wall wall : AppRennonor.getSqliteHelper(103).mOpenHelper.getAllPendingWallItems("pendingApproval", 100)) texts.add(wall.getText());
        return texts;
    }

    private static boolean contains(ListView list, String text) {
        // Linear scan by text that returns false on an empty adapter. The adapter must be
        // non-null, which the callers' waits check first.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (text.equals(((Wall) list.getAdapter().getItem(i)).getText())) return true;
        return false;
    }

    /** The teacher (101) is signed in where the school approves messages (G7W64J). */
    private static void teacherOfASchoolThatApprovesMessages() {
        Family.signedIn(101, "teacher");
        // The current user and modules are saved in the teacher's preferences before any screen is
        // built, so the screens that writes() opens see them.
        UserPreferenceManager teacher = UserPreferenceManager.Companion.forUser(101, RuntimeEnvironment.getApplication());
        teacher.setCurrentUser(new Gson().fromJson("{\"id\":101,\"firstName\":\"Asha\",\"lastName\":\"Teacher\",\"role\":\"teacher\",\"ignoreRoles\":[]}", UserResponse.class));
        teacher.setModules(new ArrayList<>(Collections.singletonList(new Module("G7W64J"))));
    }

    /** The signed-in user writes a new thread to a contact or broadcast list and the send is answered. */
    private static void writes(java.io.Serializable to, String text) throws Exception {
        Constants.sendingMessages.clear(); // none on their way, as in a new process (an earlier test's may be)
        // With intentNewThread and contact_details, the chat opens as a new thread to that
        // recipient. The recipient can be a MyContact or a Tag, hence the Serializable parameter.
        Intent write = new Intent(RuntimeEnvironment.getApplication(), WallCommentListActivity.class).putExtra("intentNewThread", true)
                .putExtra("contact_details", to);
        WallCommentListActivity chat = Robolectric.buildActivity(WallCommentListActivity.class, write).setup().get();
        ((EditText) chat.findViewById(com.rennonor.R.id.edtMessage)).setText(text);
        chat.findViewById(R.id.btnSendText).performClick();
        // Finishing alone is not enough: the sending queue must also be empty, so the backend
        // holds the message before the next screen reads it.
        waitFor(chat::isFinishing);
        waitFor(Constants.sendingMessages::isEmpty);
    }
}
