/*
 * Tests the wall screen against the `backend` that StandInTest runs: which threads each page lists
 * for staff and for parents, new threads to a contact or a tag, closing a thread, search, a
 * homework's replies and the empty notice. The static pages helper reads each WallFragment's
 * ListView adapter and returns the latest-message texts page by page. Most tests poll it through
 * waitFor, because the lists fill from background work. Sign-in comes from Family.signedIn or from
 * ChannelListActivityKotlinTest.signInTeacher. A new message is sent by building each next screen
 * from the intent the previous one started.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.PreferenceManagerKt;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.ChannelListActivityKotlinTest;
import com.rennonor.SchoolDiary.activity.v2.SelectChildActivity;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivity;
import com.rennonor.SchoolDiary.activity.v2.WallCommentListActivityTest;
import com.rennonor.SchoolDiary.fragments.TagFragment;
import com.rennonor.SchoolDiary.fragments.WallFragment;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.viewmodels.SettingUpActivityViewModel;
import com.squareup.picasso.PicassoProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The wall's threads come from the server: staff see the inbox and the sent ones apart, a parent all in one page. */
@RunWith(RobolectricTestRunner.class)
public class WallListActivityTest extends StandInTest {

    /** Each wall page's threads, by the text of their latest message, in the pages' order. */
    static List<List<String>> pages(WallListActivity a) {
        List<List<String>> pages = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Fragments with no view yet are skipped, so a page that is not made yet does not
            // count as an empty page.
            if (!(f instanceof WallFragment) || f.getView() == null) continue;
            ListAdapter adapter = ((ListView) f.getView().findViewById(R.id.listMyWall)).getAdapter();
            List<String> texts = new ArrayList<>();
            // The adapter null check sits in the loop condition, so a page whose list has no
            // adapter yet still adds an empty list; this keeps the page count and order, and
            // callers can wait on emptiness.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) texts.add(((Wall) adapter.getItem(i)).getText());
            pages.add(texts);
        }
        return pages;
    }

    @Test
    public void staffSeeInboxAndSentThreads() throws Exception {
        Family.signedIn(101, "teacher");
        ActivityController<WallListActivity> screen = Robolectric.buildActivity(WallListActivity.class).setup();
        // The first load has to finish before the recreate, so that what follows checks the
        // rebuilt fragments rather than the first opening.
        waitFor(() -> pages(screen.get()).size() >= 2 && !pages(screen.get()).get(0).isEmpty());
        screen.recreate(); // turned: the system makes the wall's pages again through WallFragment's empty constructor
        // After recreate, screen.get() returns the new activity instance, so it is fetched only
        // now.
        WallListActivity a = screen.get();
        // The rebuilt fragments load again, so both pages must be filled before they are compared.
        waitFor(() -> pages(a).size() >= 2 && !pages(a).get(0).isEmpty() && !pages(a).get(1).isEmpty());
        List<String> inbox = pages(a).get(0), sent = pages(a).get(1);
        assertTrue(inbox.toString(), inbox.contains("Noted, thank you."));
        assertTrue(sent.toString(), sent.contains("Signed page 12.") && sent.contains("The term report is attached."));
        // Each message must sit on one side only: the received reply not among the sent threads,
        // and the sent one not in the inbox.
        assertTrue(!inbox.contains("Signed page 12.") && !sent.contains("Noted, thank you."));
        // the empty notice of the first, unsynced opening is gone
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof WallFragment) assertEquals(View.GONE, f.getView().findViewById(R.id.txtNotify).getVisibility());
    }

    @Test
    public void staffWriteANewMessageToAContact() throws Exception {
        // The token is stored before sign-in, so that set-up and the new message reach the server
        // as user 101.
        PreferenceManagerKt.INSTANCE.setAuthorization("token-101", RuntimeEnvironment.getApplication());
        ChannelListActivityKotlinTest.signInTeacher();
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(101, RuntimeEnvironment.getApplication());
        // Picasso.get() takes its context from this content provider, so it is registered before
        // screens that may call Picasso are built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Runs the set-up view model for user 101 directly, with no set-up screen, then waits for
        // the preferences to mark set-up complete before the wall opens.
        new SettingUpActivityViewModel(RuntimeEnvironment.getApplication()).setUp(101);
        waitFor(prefs::isSetupComplete);
        WallListActivity a = Robolectric.buildActivity(WallListActivity.class).setup().get();
        a.findViewById(R.id.create_message).performClick();
        // Family.nextScreen gives the intent the wall started, so the contacts screen gets the
        // same extras it would on a device.
        TagsContactsListActivity contacts = Robolectric.buildActivity(TagsContactsListActivity.class, Family.nextScreen(a)).setup().get();
        // The recipients list fills asynchronously, so the view, its adapter and a non-zero count
        // are all checked before the first row is clicked.
        waitFor(() -> contacts.findViewById(R.id.listRecipients) != null
                && ((ListView) contacts.findViewById(R.id.listRecipients)).getAdapter() != null
                && ((ListView) contacts.findViewById(R.id.listRecipients)).getAdapter().getCount() > 0);
        // Clicking the first recipient starts the chat for a new thread, which the shared helper
        // then takes over.
        shadowOf((ListView) contacts.findViewById(R.id.listRecipients)).performItemClick(0);

        sendInTheNewThreadAndFindItOnTheWall(contacts, "Please bring the library book.");
    }

    /** The new thread's chat that the recipient list opened sends the text, which the wall then lists. */
    private static void sendInTheNewThreadAndFindItOnTheWall(TagsContactsListActivity recipients, String text) throws Exception {
        // The recipients screen passed in must already have started the chat; its intent is taken
        // from that screen.
        WallCommentListActivity chat = Robolectric.buildActivity(WallCommentListActivity.class, Family.nextScreen(recipients)).setup().get();
        ((TextView) chat.findViewById(R.id.edtMessage)).setText(text);
        chat.findViewById(R.id.btnSendText).performClick();
        // Sending closes the chat, so isFinishing marks that the send was handed off.
        waitFor(chat::isFinishing);
        waitFor(Constants.sendingMessages::isEmpty); // the thread's first message has its answer from the server
        // A fresh wall is opened after the send so that it fetches the threads again rather than
        // showing an earlier list.
        WallListActivity wall = Robolectric.buildActivity(WallListActivity.class).setup().get();
        // The new thread may land on any page, so every page is searched.
        waitFor(() -> pages(wall).stream().anyMatch(p -> p.contains(text)));
        assertTrue(pages(wall).toString(), pages(wall).stream().anyMatch(p -> p.contains("Noted, thank you."))); // a thread of its own
    }

    @Test
    public void aParentsNewThreadOpensFromItsRowOnceTheServersCopyRefreshesIt() throws Exception {
        PreferenceManagerKt.INSTANCE.setAuthorization("token-201", RuntimeEnvironment.getApplication());
        // Signs in user 201 as a parent of both children, whose choice comes up when the message
        // is written.
        Family.signedIn(201, "user", Family.MIRA, Family.KABIR);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(201, RuntimeEnvironment.getApplication());
        new SettingUpActivityViewModel(RuntimeEnvironment.getApplication()).setUp(201);
        // Set-up must finish first, so the wall's own fetch is the only background work queued at
        // the start.
        waitFor(prefs::isSetupComplete);
        PausedExecutorService background = new PausedExecutorService(); // the tasks run in the order they were started
        // With the paused executor, no AsyncTask runs until runAll is called; the finally block
        // puts the default executor back so other tests are unaffected.
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            WallListActivity a = Robolectric.buildActivity(WallListActivity.class).setup().get();
            // runAll returns how many tasks it ran, so polling until it returns 0 and getNewerThan
            // is set means the wall's first fetch has run and recorded its sync point.
            waitFor(() -> background.runAll() == 0 && prefs.getNewerThan() != 0);
            a.findViewById(R.id.create_message).performClick();
            // Each of the following screens is built from the intent the last one started: child,
            // teacher, chat.
            SelectChildActivity children = Robolectric.buildActivity(SelectChildActivity.class, Family.nextScreen(a)).setup().get();
            ((ListView) children.findViewById(R.id.listChild)).performItemClick(null, 1, 0); // Mira
            TagsContactsAcademicListActivity teachers = Robolectric.buildActivity(TagsContactsAcademicListActivity.class, Family.nextScreen(children)).setup().get();
            shadowOf((ListView) teachers.findViewById(R.id.listRecipients)).performItemClick(0);
            WallCommentListActivity chat = Robolectric.buildActivity(WallCommentListActivity.class, Family.nextScreen(teachers)).setup().get();
            ((TextView) chat.findViewById(R.id.edtMessage)).setText("Mira's lunchbox is missing.");
            chat.findViewById(R.id.btnSendText).performClick();
            // the wall comes back and fetches before the server's answer to the message is kept, then opens again
            Robolectric.buildActivity(WallListActivity.class).setup();
            // Runs queued tasks until none are left and no message is in flight, so the server's
            // answer to the message has been stored.
            waitFor(() -> background.runAll() == 0 && Constants.sendingMessages.isEmpty());
            WallListActivity wall = Robolectric.buildActivity(WallListActivity.class).setup().get();
            // The shimmer is hidden once the wall's load ends; before that, row positions might
            // not match the texts read by pages.
            waitFor(() -> background.runAll() == 0 && wall.findViewById(R.id.shimmer).getVisibility() == View.GONE);
            // A parent has a single page, so the row index comes from the first page's texts.
            shadowOf((ListView) wall.findViewById(R.id.listMyWall)).performItemClick(pages(wall).get(0).indexOf("Mira's lunchbox is missing."));
            // The row's Wall travels in the started intent's "wall_details" extra; its text must
            // be the new message, showing the row opened the refreshed thread.
            assertEquals("Mira's lunchbox is missing.", ((Wall) Family.nextScreen(wall).getSerializableExtra("wall_details")).getText());
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void staffWriteANewMessageToATagAfterSyncingAll() throws Exception {
        PreferenceManagerKt.INSTANCE.setAuthorization("token-101", RuntimeEnvironment.getApplication());
        ChannelListActivityKotlinTest.signInTeacher();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The sync is started from the settings screen's sync row, the same way a user starts it.
        settings.findViewById(R.id.syncLayout).performClick();
        // as a user waits for the sync's dialog: the children's grades are stored last
        Dialog syncing = ShadowDialog.getLatestDialog();
        // The wait is on the dialog closing rather than on one stored table, so every step of the
        // sync has finished.
        waitFor(() -> !syncing.isShowing());
        // The sync must have stored tags in user 101's database, because the tag page lists them
        // from there.
        assertFalse(AppRennonor.getSqliteHelper(101).mOpenHelper.getAllTag().isEmpty());
        WallListActivity a = Robolectric.buildActivity(WallListActivity.class).setup().get();
        a.findViewById(R.id.create_message).performClick();
        TagsContactsListActivity recipients = Robolectric.buildActivity(TagsContactsListActivity.class, Family.nextScreen(a)).setup().get();
        // the recipients' pages are made in the background
        waitFor(() -> recipients.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof TagFragment && f.getView() != null));
        // The first TagFragment is the tag page; its first item must be the tag the sync stored.
        Fragment tags = recipients.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TagFragment).findFirst().get();
        ListView list = tags.getView().findViewById(R.id.listRecipients);
        assertEquals("Grade 1 A parents", ((Tag) list.getAdapter().getItem(0)).getName());
        // Clicking the tag opens the chat for a new thread, which the shared helper sends and
        // checks.
        shadowOf(list).performItemClick(0);

        sendInTheNewThreadAndFindItOnTheWall(recipients, "Bus is late today");
    }

    @Test
    public void staffCloseAThread() throws Exception {
        ChannelListActivityKotlinTest.signInTeacher();
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(101, RuntimeEnvironment.getApplication());
        // The signed-in user's modules are copied into the preferences before the wall opens; the
        // reply test below does the same.
        prefs.setModules(prefs.getCurrentUser().getModules());
        WallListActivity a = Robolectric.buildActivity(WallListActivity.class).setup().get();
        waitFor(() -> pages(a).size() >= 2 && pages(a).get(0).contains("Noted, thank you."));
        ListView inbox = a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WallFragment)
                .findFirst().get().getView().findViewById(R.id.listMyWall);
        int row = pages(a).get(0).indexOf("Noted, thank you.");
        // The row is made directly through the adapter's getView with no recycled view, so its
        // close button can be clicked whether or not the ListView has laid out that row.
        inbox.getAdapter().getView(row, null, inbox).findViewById(R.id.btnClose).performClick();
        // Closing needs the positive button of the confirmation dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The close goes through the server in the background, so the same row's item is polled
        // until its status reads "closed".
        waitFor(() -> "closed".equals(((Wall) inbox.getAdapter().getItem(row)).getThreadStatus()));
    }

    @Test
    public void aParentsReplyInTheTeachersThreadIsListedInTheirSent() throws Exception {
        // Opens user 201's chat in the teacher's thread "702", whose latest text is the given one.
        WallCommentListActivity chat = WallCommentListActivityTest.open(201, "702", "Please sign the reading diary.");
        ((TextView) chat.findViewById(R.id.edtMessage)).setText("Signed and returned.");
        chat.findViewById(R.id.btnSendText).performClick();
        // The reply must reach the server before the user switches, or the teacher's fetch would
        // not include it.
        waitFor(Constants.sendingMessages::isEmpty);

        // The same test goes on as teacher 101; a reply in a thread the teacher started is
        // expected on the second page.
        ChannelListActivityKotlinTest.signInTeacher();
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(101, RuntimeEnvironment.getApplication());
        prefs.setModules(prefs.getCurrentUser().getModules());
        WallListActivity a = Robolectric.buildActivity(WallListActivity.class).setup().get();
        waitFor(() -> pages(a).size() >= 2 && pages(a).get(1).contains("Signed and returned."));
        ListView sent = a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WallFragment)
                .skip(1).findFirst().get().getView().findViewById(R.id.listMyWall);
        View row = sent.getAdapter().getView(pages(a).get(1).indexOf("Signed and returned."), null, sent); // its recipient has a role
        // The row's message view must show the reply text itself.
        assertEquals("Signed and returned.", ((TextView) row.findViewById(R.id.txtvWeetMessage)).getText().toString());
    }

    @Test
    public void theWallsSearchFindsASyncedMessage() throws Exception {
        Family.signedIn(101, "teacher");
        WallListActivity a = Robolectric.buildActivity(WallListActivity.class).setup().get();
        waitFor(() -> pages(a).size() >= 2 && !pages(a).get(0).isEmpty());
        // The search item in the options menu starts the search screen, whose intent is taken
        // next.
        shadowOf(a).clickMenuItem(R.id.action_search);
        Intent next = shadowOf(a).getNextStartedActivity();
        SearchMessageActivity search = Robolectric.buildActivity(SearchMessageActivity.class, next).setup().get();
        ((TextView) search.findViewById(R.id.searchView)).setText("reading");
        ListView found = search.findViewById(R.id.listMyWall);
        waitFor(() -> found.getAdapter().getCount() == 1);
        shadowOf(found).performItemClick(0);
        // The search row opens its Wall through the same "wall_details" extra as a wall row.
        Wall opened = (Wall) shadowOf(search).getNextStartedActivity().getSerializableExtra("wall_details");
        assertEquals("Please sign the reading diary.", opened.getText());
    }

    @Test
    public void parentSeesEveryThreadOnOnePage() throws Exception {
        Family.signedIn(201, "user");
        WallListActivity a = Robolectric.buildActivity(WallListActivity.class).setup().get();
        // A parent's threads all sit on one page: the four threads, sent and received together.
        waitFor(() -> pages(a).size() == 1 && pages(a).get(0).size() == 4);
        assertTrue(pages(a).get(0).containsAll(java.util.Arrays.asList("Noted, thank you.", "Signed page 12.")));
    }

    @Test
    public void aHomeworksRepliesAreListed() throws Exception {
        Family.signedIn(101, "teacher");
        // The "isHomeWork" and "channelMessageId" extras switch the wall to listing the replies to
        // that one channel message.
        Intent replies = new Intent(RuntimeEnvironment.getApplication(), WallListActivity.class)
                .putExtra("isHomeWork", true).putExtra("channelMessageId", 9004L);
        WallListActivity a = Robolectric.buildActivity(WallListActivity.class, replies).setup().get();
        waitFor(() -> pages(a).size() == 1 && pages(a).get(0).size() == 1);
        assertEquals("Mira has answered all the questions.", pages(a).get(0).get(0));
    }

    @Test
    public void anEmptyParentWallSaysTheInboxIsEmpty() throws Exception {
        // The shared backend is stopped before a new one takes its place; the new one answers the
        // wall request with an empty list.
        backend.stop();
        backend = Family.backendWith("{\"/api/wall\": {\"wallResponses\": []}}");
        Family.signedIn(201, "user");
        WallListActivity a = Robolectric.buildActivity(WallListActivity.class).setup().get();
        // txtNotify exists only once the wall page's view is made, hence the null check before the
        // visibility.
        waitFor(() -> a.findViewById(R.id.txtNotify) != null && a.findViewById(R.id.txtNotify).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.inbox_is_empty), ((TextView) a.findViewById(R.id.txtNotify)).getText().toString());
    }
}
