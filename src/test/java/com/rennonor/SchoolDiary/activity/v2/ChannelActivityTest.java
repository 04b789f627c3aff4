/*
 * Exercises the channel screen for a teacher's channel 401 against the backend. It covers how
 * messages split across tabs by type, how reading clears home's badge, filtering by tags,
 * long-press deletion and composing a notice. It also covers opening, saving and zooming a
 * notice's picture, playing and forwarding a voice note, and when the tag hint is shown. tabs and
 * row walk the fragments in the activity's fragment manager and read each listMyWall RecyclerView
 * through its ListAdapter's current list. Most tests wait on them until the server's answer has
 * been submitted. open, openPicture and fullScreenPicture chain: the channel opens, a picture row
 * is tapped, the message activity is built from the started intent, and the viewer is then found
 * by its fragment tag.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.ActionMode;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.StartApp;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.ChannelUniversalSearch;
import com.rennonor.SchoolDiary.activity.HomeActivity;
import com.rennonor.SchoolDiary.activity.TagsContactsListActivity;
import com.rennonor.SchoolDiary.activity.v3.MyDownloadsActivity;
import com.rennonor.SchoolDiary.activity.v3.CreateNoticeActivity;
import com.rennonor.SchoolDiary.adapter.channelmessages.ChannelMessagesAdapter;
import com.rennonor.SchoolDiary.datalayer.TagQueries;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;
import com.rennonor.SchoolDiary.pojo.Summary;
import com.rennonor.SchoolDiary.pojo.Tags;
import com.rennonor.SchoolDiary.pojo.WallResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** A channel's messages of the academic year come from the server and go to the News and Alert tabs by type. */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest extends StandInTest {

    /** The texts each attached tab shows, one list per tab. */
    public static List<List<String>> tabs(ChannelActivity a) {
        List<List<String>> tabs = new ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() == null || f.getView().findViewById(R.id.listMyWall) == null) continue; // the tag sheet has none
            // getCurrentList reflects what was submitted to the ListAdapter, so texts can be read
            // without laying the list out. Messages whose text is null are left out of a tab's
            // list.
            RecyclerView list = f.getView().findViewById(R.id.listMyWall);
            List<String> texts = new ArrayList<>();
            for (Object m : ((ListAdapter<?, ?>) list.getAdapter()).getCurrentList())
                if (((ChannelMessage) m).getText() != null) texts.add(((ChannelMessage) m).getText());
            tabs.add(texts);
        }
        return tabs;
    }

    /** The teacher's Grade 1 A channel. */
    public static ChannelActivity open() throws Exception {
        ChannelListActivityKotlinTest.signInTeacher();
        // The CHANNEL extra is JSON for channel 401 with canWrite set, and academic_year selects
        // the year whose messages load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
                .putExtra("CHANNEL", "{\"channelId\":401,\"name\":\"Grade 1 A Notices\",\"type\":\"Grade\",\"canWrite\":true}")
                .putExtra("academic_year", 2026L);
        // the server's answer is taken as it comes, before or after the menu is made
        return Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
    }

    @Test
    public void messagesAreSortedIntoTheirTabs() throws Exception {
        ChannelActivity a = open();
        waitFor(() -> tabs(a).stream().anyMatch(t -> t.contains("Bring your art kit tomorrow")));
        // Once the art-kit notice has arrived, the alert text must sit in a tab that lacks the
        // art-kit notice, and no tab may hold both; together this shows the two were split by
        // type.
        assertTrue(tabs(a).stream().anyMatch(t -> t.contains("School closes at noon") && !t.contains("Bring your art kit tomorrow")));
        assertTrue(tabs(a).stream().noneMatch(t -> t.contains("Bring your art kit tomorrow") && t.contains("School closes at noon")));
    }

    /** The channel tells the server the notices read: home's notice board badge goes. */
    @Test
    public void readNoticesLeaveHomesBadge() throws Exception {
        ChannelActivity a = open();
        // Waiting for the progress view to hide, as well as for the notice, means loading has
        // finished before home is opened.
        waitFor(() -> tabs(a).stream().anyMatch(t -> t.contains("Bring your art kit tomorrow")) && !a.findViewById(R.id.progressView).isShown());
        // Building HomeActivity makes it fetch the summary, which UserPreferenceManager stores per
        // user. The wait below polls user 101's stored count until it reaches zero.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> {
            Summary summary = UserPreferenceManager.Companion.forUser(101, a).getSummary(); // the badge's count
            return summary != null && summary.getChannelMessages() == 0;
        });
    }

    @Test
    public void aTagFiltersTheNotices() throws Exception {
        ChannelActivity a = open();
        waitFor(() -> tabs(a).stream().anyMatch(t -> t.contains("Bring your art kit tomorrow")));
        // Selecting the tag action opens the tag sheet first, so the onTagClicked calls below have
        // a sheet to act on.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_media_tag));
        // the sheet's taps on the art notice's two tags, "art" and "kit"
        for (Tags tag : new TagQueries().getAllNoticeBoardTags(101)) if (tag.getName().equals("art") || tag.getName().equals("kit")) a.onTagClicked(tag.getId());
        // Filtering must remove both other messages from every tab while keeping the art notice.
        waitFor(() -> tabs(a).stream().noneMatch(t -> t.contains("A message from the principal") || t.contains("School closes at noon")));
        assertTrue(tabs(a).stream().anyMatch(t -> t.contains("Bring your art kit tomorrow")));
        // the notices tab's View more, under both tags, lists that notice once
        assertEquals(1, a.viewMoreButtonClick(401L, "notice", null).size());
    }

    @Test
    public void aTeacherDeletesANoticeByALongPress() throws Exception {
        ChannelActivity a = open();
        String notice = "Bring your art kit tomorrow";
        waitFor(() -> tabs(a).stream().anyMatch(t -> t.contains(notice)));
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() == null) continue;
            RecyclerView list = f.getView().findViewById(R.id.listMyWall);
            List<?> messages = ((ListAdapter<?, ?>) list.getAdapter()).getCurrentList();
            for (int i = 0; i < messages.size(); i++) {
                if (!notice.equals(((ChannelMessage) messages.get(i)).getText())) continue;
                // The long press goes to the row's root view, found through the outer R class, and
                // starts the fragment's contextual action mode.
                list.findViewHolderForAdapterPosition(i).itemView.findViewById(com.rennonor.R.id.root).performLongClick();
                // the finger's tap on the contextual bar's Delete
                Field mode = f.getClass().getDeclaredField("mActionMode");
                mode.setAccessible(true);
                ((ActionMode) mode.get(f)).getMenu().performIdentifierAction(R.id.action_delete, 0);
            }
        }
        // it leaves the list once the server has deleted it
        waitFor(() -> tabs(a).stream().noneMatch(t -> t.contains(notice)));
    }

    /** A tap on a notice's picture opens the notice with its attachments; the picture comes from the server and is kept on the device. */
    private static ChannelMessageActivity openPicture() throws Exception {
        ChannelActivity a = open();
        new File(StorageUtil.INSTANCE.getExternalFilesDir(), "School Diary/Media/School Diary Images").mkdirs(); // the app's media folders, made at its start
        // row returns null until the notice's view holder exists, so this wait covers both loading
        // and binding.
        waitFor(() -> row(a, "Bring your art kit tomorrow") != null);
        row(a, "Bring your art kit tomorrow").findViewById(R.id.image1).performClick();
        // The tap starts ChannelMessageActivity, and feeding that started intent to a new
        // controller is what actually runs the screen.
        ChannelMessageActivity m = Robolectric.buildActivity(ChannelMessageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Two readiness signals are required: the downloaded file under the images folder is
        // non-empty, and the attachments ListView has its adapter.
        waitFor(() -> new File(StorageUtil.INSTANCE.getExternalFilesDir(), "School Diary/Media/School Diary Images/art-kit_9501.jpg").length() > 0
                && ((ListView) m.findViewById(R.id.listview)).getAdapter() != null);
        return m;
    }

    @Test
    public void aNoticesPictureOpensWithItsAttachmentsAndIsSaved() throws Exception {
        ChannelMessageActivity m = openPicture();
        ListView list = m.findViewById(R.id.listview);
        // Header views are subtracted so that only attachment rows are counted, which leaves the
        // one picture.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void thePictureZoomsWithTwoFingers() throws Exception {
        ImageView image = fullScreenPicture(openPicture());
        // StartApp.pinch dispatches a two-finger gesture on the image. The zoom leaves the view in
        // MATRIX scale type, and that is what is asserted.
        StartApp.pinch(image);
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
    }

    /** Pinched open, one finger lifted, the other drawn 10 px: the picture moves 10 px with it, from where that finger is. */
    @Test
    public void aPinchedPictureFollowsTheFingerLeftOnIt() throws Exception {
        ImageView image = fullScreenPicture(openPicture());
        int[] at = new int[2];
        image.getLocationInWindow(at);
        // The gesture is centred on the image in window coordinates, because the events are
        // dispatched to the root view rather than to the image.
        float x = at[0] + image.getWidth() / 2f, y = at[1] + image.getHeight() / 2f;
        View root = image.getRootView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(StartApp.fingers(down, MotionEvent.ACTION_DOWN, 1, x, y, 0));
        // The second finger's down event encodes pointer index 1 through
        // ACTION_POINTER_INDEX_SHIFT, and the last argument to StartApp.fingers is the spread
        // between the fingers.
        root.dispatchTouchEvent(StartApp.fingers(down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, x, y, 20));
        // The spread grows from 40 to 200 in steps of 40, giving five moves. 16 ms of looper time
        // passes before each move, so the gesture receives frame-spaced events.
        for (int apart = 40; apart <= 200; apart += 40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.dispatchTouchEvent(StartApp.fingers(down, MotionEvent.ACTION_MOVE, 2, x, y, apart));
        }
        // Pointer 1 is lifted while the spread is still 200. The matrix is sampled only after
        // this, so the pinch's own movement is not counted in the comparison.
        root.dispatchTouchEvent(StartApp.fingers(down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, x, y, 200));
        float[] before = new float[9], after = new float[9];
        image.getImageMatrix().getValues(before);
        // The remaining finger's spread argument drops from 200 to 190. The Y translation must
        // follow by 10 px, within 0.5.
        root.dispatchTouchEvent(StartApp.fingers(down, MotionEvent.ACTION_MOVE, 1, x, y, 190));
        image.getImageMatrix().getValues(after);
        assertEquals(10, after[Matrix.MTRANS_Y] - before[Matrix.MTRANS_Y], 0.5);
    }

    /** The notice's picture tapped in the notice: the full-screen viewer's picture. */
    private static ImageView fullScreenPicture(ChannelMessageActivity m) throws Exception {
        ListView list = m.findViewById(R.id.listview);
        // getView at the header count builds the first attachment's row, which holds the picture
        // that opens the viewer.
        View picture = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        waitFor(() -> ((ImageView) picture.findViewById(R.id.imgDisplay)).getDrawable() != null);
        picture.findViewById(R.id.imgDisplay).performClick();
        // The viewer is a fragment added under the "txn_tag" tag. Waiting for it and then for the
        // pager's first child makes sure the page's ImageView exists.
        waitFor(() -> m.getSupportFragmentManager().findFragmentByTag("txn_tag") != null);
        ViewPager pager = m.getSupportFragmentManager().findFragmentByTag("txn_tag").getView().findViewById(R.id.pager);
        waitFor(() -> pager.getChildCount() > 0);
        return pager.getChildAt(0).findViewById(R.id.imgDisplay);
    }

    /** The row that shows the notice, in whichever tab holds it. */
    public static View row(ChannelActivity a, String notice) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() == null) continue;
            RecyclerView list = f.getView().findViewById(R.id.listMyWall);
            List<?> messages = ((ListAdapter<?, ?>) list.getAdapter()).getCurrentList();
            // A message that is in the list but has no view holder, such as one off screen, does
            // not count, so row gives null for it.
            for (int i = 0; i < messages.size(); i++)
                if (notice.equals(((ChannelMessage) messages.get(i)).getText()) && list.findViewHolderForAdapterPosition(i) != null)
                    return list.findViewHolderForAdapterPosition(i).itemView;
        }
        return null;
    }

    @Test
    public void aNoticeComposedFromTheChannelShowsInIt() throws Exception {
        ChannelActivity a = open();
        waitFor(() -> tabs(a).stream().anyMatch(t -> t.contains("Bring your art kit tomorrow")));
        // The create button starts CreateNoticeActivity. The test then runs that screen with the
        // started intent, gives it text, sends through its menu and waits until it finishes.
        a.findViewById(R.id.create_message).performClick();
        Intent compose = shadowOf(a).getNextStartedActivity();
        CreateNoticeActivity c = Robolectric.buildActivity(CreateNoticeActivity.class, compose).setup().get();
        ((EditText) c.findViewById(R.id.edtMessage)).setText("Sports kit on Monday");
        c.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        waitFor(c::isFinishing);

        // Handing the composer's result back to the channel is what triggers the channel to show
        // the new notice.
        shadowOf(a).receiveResult(compose, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        // Both texts in one tab show that the new notice joined the existing list rather than
        // replacing it.
        waitFor(() -> tabs(a).stream().anyMatch(t -> t.contains("Sports kit on Monday") && t.contains("Bring your art kit tomorrow")));
        // the notice board's search names its channel
        RecyclerView found = Robolectric.buildActivity(ChannelUniversalSearch.class).setup().get().findViewById(R.id.channelList);
        // The search screen fills its list asynchronously. Its first row's label joins the board,
        // the channel name and the message type.
        waitFor(() -> found.getChildCount() > 0);
        assertEquals("Notice board: Grade 1 A Notices - notice", ((TextView) found.getChildAt(0).findViewById(R.id.noticeName)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void aPlayedVoiceNoteIsForwardedFromMyDownloads() throws Exception {
        ChannelActivity a = open();
        new File(StorageUtil.INSTANCE.getExternalFilesDir(), "School Diary/Media/School Diary Audio").mkdirs(); // made at the app's start
        waitFor(() -> row(a, "A message from the principal") != null);
        row(a, "A message from the principal").findViewById(R.id.image1).performClick();
        // The tap downloads the voice note. The wait polls user 101's SQLite helper until exactly
        // one channel media path is recorded.
        waitFor(() -> AppRennonor.getSqliteHelper(101L).mOpenHelper.getAllChannelMediaPaths().size() == 1); // downloaded

        ActivityController<MyDownloadsActivity> screen = Robolectric.buildActivity(MyDownloadsActivity.class).setup();
        MyDownloadsActivity downloads = screen.get();
        RecyclerView grid = downloads.findViewById(R.id.mediaRecyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() == 2); // the day's header and the voice note
        // Measuring and laying out the grid creates its view holders. Position 1 is the voice
        // note, just below the day header.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> downloads.getSupportFragmentManager().findFragmentByTag("txn_tag") != null);
        View forward = downloads.getSupportFragmentManager().findFragmentByTag("txn_tag").requireView().findViewById(R.id.btnForward);
        // A down/up touch pair is dispatched instead of performClick, so the button's touch
        // handling runs as it would for a finger.
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)); // a finger's tap
        forward.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        Intent contacts = shadowOf(downloads).getNextStartedActivity();
        while (contacts.getComponent() == null) contacts = shadowOf(downloads).getNextStartedActivity(); // past the earlier requests that name no screen
        assertEquals(TagsContactsListActivity.class.getName(), contacts.getComponent().getClassName());
        // The forward intent carries a WallResponse under the key "forword". Its media path must
        // end with the downloaded file's name.
        assertTrue(((WallResponse) contacts.getSerializableExtra("forword")).getMediaPath().endsWith("voice_9503.mp3"));

        // turned, the screen comes back without the viewer, whose list the system doesn't keep
        screen.recreate();
        // Idling after recreate lets the new activity finish restoring before the test looks for
        // the viewer fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("txn_tag"));
    }

    /** A notice's voice note plays on the device's player, from the file the app downloaded. */
    @Test
    public void aNoticesVoiceNotePlays() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(StartApp::loaded); // the device's player
        // Write-storage permission is granted before the channel opens, so the download into the
        // audio folder can proceed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ChannelActivity a = open();
        new File(StorageUtil.INSTANCE.getExternalFilesDir(), "School Diary/Media/School Diary Audio").mkdirs(); // made at the app's start
        waitFor(() -> row(a, "A message from the principal") != null);
        View note = row(a, "A message from the principal");
        note.findViewById(R.id.image1).performClick();
        // The row's parent is the RecyclerView, and its ChannelMessagesAdapter owns the
        // MediaPlayer. The wait polls until that player exists and is playing.
        ChannelMessagesAdapter adapter = (ChannelMessagesAdapter) ((RecyclerView) note.getParent()).getAdapter();
        waitFor(() -> adapter.getMediaPlayer() != null && adapter.getMediaPlayer().isPlaying());
    }

    /**
     * The tag hint over the first notice shows once the list is laid out, not in its layout (a view added then is not laid
     * out: the hint stayed unseen until the channel was laid out again, after a video, and then took the back key).
     */
    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void theTagHintShowsOverTheNotices() throws Exception {
        ChannelListActivityKotlinTest.signInTeacher();
        // The controller stops after create so that the hierarchy listener is attached to the
        // decor view before start, resume and visible run layout.
        ActivityController<ChannelActivity> c = Robolectric.buildActivity(ChannelActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
                .putExtra("CHANNEL", "{\"channelId\":401,\"name\":\"Grade 1 A Notices\",\"type\":\"Grade\",\"canWrite\":true}").putExtra("academic_year", 2026L)).create();
        ViewGroup decor = (ViewGroup) c.get().getWindow().getDecorView(); // where the hint goes
        List<Boolean> inLayout = new ArrayList<>();
        decor.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) {
                // isInLayout is called on the view root through ReflectionHelpers. It records
                // whether each TapTargetView was added during a layout pass.
                if (child instanceof TapTargetView) inLayout.add(ReflectionHelpers.callInstanceMethod(decor.getViewRootImpl(), "isInLayout"));
            }
            @Override public void onChildViewRemoved(View parent, View child) {}
        });
        c.start().postCreate(null).resume().visible();
        waitFor(() -> !inLayout.isEmpty());
        // Exactly one hint must be added, and it must be added outside a layout pass.
        assertEquals(Collections.singletonList(false), inLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the hint lays itself out now, not in the next test's start
    }
}
