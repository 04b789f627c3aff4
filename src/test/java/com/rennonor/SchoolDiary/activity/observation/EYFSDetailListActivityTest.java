/*
 * Tests a child's observations screen, and the screens reached from it, against the `backend` that
 * StandInTest runs; the tests read its stored JSON back through backend.get to check what the app
 * sent. Every test runs as teacher 101 with Family.MIRA, set up by the @Before method. open builds
 * the list screen, lays out its pager and waits for the incomplete tab's count. rows and row reach
 * a tab's RecyclerView and lay it out so its view holders exist. A new observation is written by
 * going from create to characteristics to publish to the outstanding list and back, each screen
 * built from the intent the last one started.
 */
package com.rennonor.SchoolDiary.activity.observation;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.v2.CustomGalleryActivity;
import com.rennonor.SchoolDiary.activity.v2.CustomGalleryActivityTest;
import com.rennonor.SchoolDiary.activity.v2.ImagePreviewActivity;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A child's observations from the school, titled by their learning outcomes' areas: one marked complete moves to the
 * completed tab (the others stay), one deleted goes; an observation's photos and summary open from its row; staff
 * write a new one, rate its characteristics, publish it, see the outstanding ones and then find it in the list; photos
 * picked in the app's gallery picker while writing it are previewed and published with it.
 */
@RunWith(RobolectricTestRunner.class)
public class EYFSDetailListActivityTest extends StandInTest {

    @Before
    public void teacher() {
        // Signs in teacher 101 with Family.MIRA as a child; each test then opens that child or
        // Family.KABIR.
        Family.signedIn(101, "teacher", Family.MIRA);
    }

    /** Mira's observations as the grades screen opens them, both tabs loaded from the server. */
    private static EYFSDetailListActivity open(Intent intent, int incomplete) throws InterruptedException {
        EYFSDetailListActivity a = Robolectric.buildActivity(EYFSDetailListActivity.class, intent).setup().get();
        ViewPager pager = a.findViewById(com.rennonor.R.id.viewPager);
        // ViewPager adds its pages while it is measured, so measuring and laying it out at a fixed
        // size gives the tab fragments views that rows can read.
        pager.measure(0, 0);
        pager.layout(0, 0, 1080, 1920);
        // While the tab has no view, rows returns an empty RecyclerView with no adapter, so the
        // wait keeps polling until the list exists and holds the expected count.
        waitFor(() -> rows(a, 0).getAdapter() != null && rows(a, 0).getAdapter().getItemCount() == incomplete);
        return a;
    }

    private static Intent mira() {
        return new Intent(RuntimeEnvironment.getApplication(), EYFSDetailListActivity.class)
                .putExtra("child_details", Family.child(Family.MIRA));
    }

    /** The tab's list (0 incomplete, 1 completed), laid out. */
    private static RecyclerView rows(EYFSDetailListActivity a, int tab) {
        ViewPager pager = a.findViewById(com.rennonor.R.id.viewPager);
        View page = ((ViewPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        // A fresh RecyclerView with no adapter is returned instead of null, so callers can test
        // getAdapter() without a separate null check on the page.
        if (page == null) return new RecyclerView(a);
        RecyclerView list = page.findViewById(R.id.recyclerViewList);
        list.measure(0, 0);
        // The layout binds view holders only for rows that fit in the 1920-pixel height; positions
        // outside it get none.
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(EYFSDetailListActivity a, int tab, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // this fails for a row that is not laid out.
        return rows(a, tab).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String description(View row) {
        return ((TextView) row.findViewById(com.rennonor.R.id.descriptionText)).getText().toString();
    }

    private JsonObject entry(int position) {
        // Reads the stored entries for child 301 as the app's requests left them; positions follow
        // the array order, not the order on screen.
        return backend.get("/api/observations/child/301").getAsJsonObject().getAsJsonArray("entries").get(position).getAsJsonObject();
    }

    @Test
    public void observationsAreListedCompletedAndDeleted() throws Exception {
        EYFSDetailListActivity a = open(mira(), 2);
        // The incomplete tab's first row is the newest observation; its header joins the areas of
        // its learning outcomes.
        View newest = row(a, 0, 0);
        assertEquals("Mira built a tower of ten blocks.", description(newest));
        String areas = ((TextView) newest.findViewById(R.id.header)).getText().toString();
        assertTrue(areas, areas.contains("Communication and Language") && areas.contains("Mathematics"));

        // Marking complete moves the row at once: the incomplete tab drops from 2 to 1 and the
        // completed tab's first row becomes the moved one, before the server has answered.
        newest.findViewById(R.id.markAsComplete).performClick();
        assertEquals(1, rows(a, 0).getAdapter().getItemCount());
        assertEquals("Mira sang the counting song.", description(row(a, 0, 0)));
        assertEquals("Mira built a tower of ten blocks.", description(row(a, 1, 0)));
        // Only then is the server's copy polled: entry 0, the moved observation, turns completed.
        waitFor(() -> entry(0).get("completed").getAsBoolean());

        // A long click asks for confirmation; idling the main looper lets the dialog show before
        // its positive button is pressed.
        row(a, 0, 0).findViewById(com.rennonor.R.id.root).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, rows(a, 0).getAdapter().getItemCount());
        // The removed row was the counting-song observation, stored second, so entry 1's status is
        // the one that must turn "deleted".
        waitFor(() -> "deleted".equals(entry(1).get("status").getAsString()));
    }

    /** Turned, the system makes the screen's tabs again: each keeps its own filter (two to do, none completed). */
    @Test
    public void theTabsKeepTheirFiltersWhenTheScreenIsTurned() throws Exception {
        // The same opening as open, but the controller is kept so the screen can be recreated.
        ActivityController<EYFSDetailListActivity> screen = Robolectric.buildActivity(EYFSDetailListActivity.class, mira()).setup();
        ViewPager pager = screen.get().findViewById(com.rennonor.R.id.viewPager);
        pager.measure(0, 0);
        pager.layout(0, 0, 1080, 1920);
        waitFor(() -> rows(screen.get(), 0).getAdapter() != null && rows(screen.get(), 0).getAdapter().getItemCount() == 2);
        screen.recreate();
        List<Integer> shown = new ArrayList<>();
        // Each try clears the list and reads every tab fragment's count, with -1 while a list has
        // no adapter, until the counts are exactly 2 and 0 in fragment order.
        waitFor(() -> {
            shown.clear();
            for (Fragment tab : screen.get().getSupportFragmentManager().getFragments()) {
                RecyclerView list = tab.requireView().findViewById(R.id.recyclerViewList);
                shown.add(list.getAdapter() == null ? -1 : list.getAdapter().getItemCount());
            }
            return shown.equals(Arrays.asList(2, 0));
        });
    }

    /** An observation of Mira's like the second, with its own id, day and state. */
    private JsonObject observation(long id, String date, boolean completed) {
        // Re-parsing the second entry's JSON text makes a copy, so changing it leaves the stored
        // entry as it is.
        JsonObject o = new JsonParser().parse(entry(1).toString()).getAsJsonObject();
        o.addProperty("entryId", id);
        o.addProperty("date", date);
        o.addProperty("completed", completed);
        o.addProperty("description", "Observation " + id);
        return o;
    }

    /**
     * Nineteen older observations done, then an older one not done: the page of ten after the first holds none for the
     * incomplete tab, and scrolling on takes the page after it, whose row is shown.
     */
    @Test
    public void scrollingPastAPageWithNoneForTheTabLoadsTheNext() throws Exception {
        JsonArray entries = backend.get("/api/observations/child/301").getAsJsonObject().getAsJsonArray("entries");
        // Adds 19 completed entries, ids 701 to 719, each dated a day earlier than the last, so
        // they sort after the two newer ones.
        for (int day = 1; day <= 19; day++) entries.add(observation(700 + day, String.format("2026-10-%02dT09:00:00", 31 - day), true));
        // Entry 799 is not done and is older than all of them, so it is the 22nd and last entry.
        entries.add(observation(799, "2026-09-01T09:00:00", false));
        // At first the incomplete tab shows only the two original incomplete observations.
        RecyclerView list = rows(open(mira(), 2), 0);
        // A 100-pixel list fits few rows, so scrolling reaches the end and makes the list ask for
        // another page.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100);
        list.scrollBy(0, 5000); // to the end: the next ten are all done
        // Scrolling back a little and then on again reaches the end once more, which asks for the
        // page after.
        list.scrollBy(0, -50);
        list.scrollBy(0, 5000); // and on: the ten after hold the one not done
        // Two original incomplete rows plus 799 make three.
        assertEquals(3, list.getAdapter().getItemCount());
        // Scrolling again lays out the third row so that its holder exists for the check.
        list.scrollBy(0, 5000);
        assertEquals("Observation 799", description(list.findViewHolderForAdapterPosition(2).itemView));
    }

    /** Two observations whose next steps are tracked: the one marked complete says so, the other still offers its button. */
    @Test
    public void anOutstandingObservationMarkedCompleteLeavesTheOtherToDo() throws Exception {
        JsonObject tracked = observation(703, "2026-11-25T09:00:00", false);
        // Setting "trackNextStep" is what puts observation 703 among the outstanding ones; the
        // incomplete tab then holds three.
        tracked.addProperty("trackNextStep", true);
        backend.get("/api/observations/child/301").getAsJsonObject().getAsJsonArray("entries").add(tracked);
        open(mira(), 3);
        // The outstanding screen is built here with no extras, after a fresh EYFSEntry for child
        // 301 has been put in AppRennonor.eyfsEntry.
        AppRennonor.eyfsEntry = new EYFSEntry();
        AppRennonor.eyfsEntry.setChildId(301);
        RecyclerView outstanding = Robolectric.buildActivity(PendingOutstandingObservationActivity.class).setup().get().findViewById(com.rennonor.R.id.recyclerView);
        outstanding.measure(0, 0);
        outstanding.layout(0, 0, 1080, 1920);
        // Adding the first row's next step marks it complete; measuring and laying out again
        // rebinds the rows so both show their new state.
        outstanding.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addButton).performClick();
        outstanding.measure(0, 0);
        outstanding.layout(0, 0, 1080, 1920);
        View done = outstanding.findViewHolderForAdapterPosition(0).itemView, toDo = outstanding.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, done.findViewById(R.id.completedText).getVisibility());
        assertEquals(View.VISIBLE, toDo.findViewById(R.id.addButton).getVisibility());
        // The untouched row keeps its add button and hides the completed text.
        assertEquals(View.GONE, toDo.findViewById(R.id.completedText).getVisibility());
    }

    @Test
    public void anObservationsPhotosAndSummaryOpenFromItsRow() throws Exception {
        EYFSDetailListActivity a = open(mira(), 2);
        // Tapping the images area starts the photo screen, which is built from that intent.
        row(a, 0, 0).findViewById(R.id.lyImages).performClick();
        Intent photos = shadowOf(a).getNextStartedActivity();
        ObservationsImageViewActivity images = Robolectric.buildActivity(ObservationsImageViewActivity.class, photos).setup().get();
        RecyclerView pictures = images.findViewById(com.rennonor.R.id.recyclerView);
        // The newest observation has two photos.
        assertEquals(2, pictures.getAdapter().getItemCount());
        pictures.measure(0, 0);
        pictures.layout(0, 0, 1080, 1920);
        ImageView first = pictures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDisplay);
        waitFor(() -> first.getDrawable() instanceof GlideBitmapDrawable); // the photo from the school's server

        // The second row's details button must start the summary screen; building it with that
        // intent checks that it opens from those extras.
        row(a, 0, 1).findViewById(R.id.viewDetails).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(SummaryLearningAndEffectiveActivity.class.getName(), details.getComponent().getClassName());
        Robolectric.buildActivity(SummaryLearningAndEffectiveActivity.class, details).setup();
    }

    @Test
    public void anObservationIsWrittenPublishedAndListed() throws Exception {
        EYFSDetailListActivity a = open(mira(), 2);
        // The add menu item starts the create screen.
        shadowOf(a).clickMenuItem(R.id.action_add);
        CreateEYFSActivity create = Robolectric.buildActivity(CreateEYFSActivity.class, Family.nextScreen(a)).setup().get();
        ((EditText) create.findViewById(R.id.descriptionEditText)).setText("Mira counted to twenty.");
        // The forward item carries the description on to the characteristics screen.
        shadowOf(create).clickMenuItem(R.id.action_forword);

        SelectEffectiveLearningActivity select = Robolectric.buildActivity(SelectEffectiveLearningActivity.class, Family.nextScreen(create)).setup().get();
        // The characteristics list gets its adapter later, so the view and the adapter are both
        // waited for.
        waitFor(() -> select.findViewById(R.id.recyclerView) != null && ((RecyclerView) select.findViewById(R.id.recyclerView)).getAdapter() != null);
        RecyclerView characteristics = select.findViewById(R.id.recyclerView);
        characteristics.measure(0, 0);
        characteristics.layout(0, 0, 1080, 1920);
        ((RatingBar) characteristics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ratingBar)).setRating(3);
        shadowOf(select).clickMenuItem(R.id.action_forword);

        PublishEYFSActivity publish = Robolectric.buildActivity(PublishEYFSActivity.class, Family.nextScreen(select)).setup().get();
        // The description typed on the create screen must reach the publish screen.
        assertEquals("Mira counted to twenty.", ((TextView) publish.findViewById(com.rennonor.R.id.descriptionText)).getText().toString());
        shadowOf(publish).clickMenuItem(R.id.action_update);
        // Publishing closes the screen once the server has answered, so the wait is on
        // isFinishing.
        waitFor(publish::isFinishing);

        PendingOutstandingObservationActivity outstanding = Robolectric.buildActivity(PendingOutstandingObservationActivity.class,
                Family.nextScreen(publish)).setup().get();
        // After publishing, the outstanding screen lists one observation.
        assertEquals(1, ((RecyclerView) outstanding.findViewById(com.rennonor.R.id.recyclerView)).getAdapter().getItemCount());
        // Going back from the outstanding screen starts the list again, and that intent is used to
        // reopen it.
        outstanding.onBackPressed();

        // The list now holds three incomplete rows: the two originals and the new one.
        EYFSDetailListActivity listed = open(Family.nextScreen(outstanding), 3);
        JsonArray entries = backend.get("/api/observations/child/301").getAsJsonObject().getAsJsonArray("entries");
        // The new observation was added after the two stored ones, so it is entry 2.
        assertEquals("[{\"fieldId\":1,\"rating\":\"green\"}]", entries.get(2).getAsJsonObject().getAsJsonArray("effectiveLearningFields").toString());
        boolean shown = false;
        // The new row's position among the three is not fixed, so all three rows are checked.
        for (int i = 0; i < 3; i++) shown |= description(row(listed, 0, i)).equals("Mira counted to twenty.");
        assertTrue(shown);
    }

    /** Kabir has no observations yet: his first, written and published, is his list's first row. */
    @Test
    public void aChildsFirstObservationIsListed() throws Exception {
        Intent kabir = new Intent(RuntimeEnvironment.getApplication(), EYFSDetailListActivity.class).putExtra("child_details", Family.child(Family.KABIR));
        // Kabir has no observations, so the screen is built directly rather than through open,
        // which would wait for a count.
        EYFSDetailListActivity a = Robolectric.buildActivity(EYFSDetailListActivity.class, kabir).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_add);
        CreateEYFSActivity create = Robolectric.buildActivity(CreateEYFSActivity.class, Family.nextScreen(a)).setup().get();
        ((EditText) create.findViewById(R.id.descriptionEditText)).setText("Kabir stacked the cups.");
        shadowOf(create).clickMenuItem(R.id.action_forword);
        SelectEffectiveLearningActivity select = Robolectric.buildActivity(SelectEffectiveLearningActivity.class, Family.nextScreen(create)).setup().get();
        // Moving forward with no rating is allowed; the steps go on to publish.
        shadowOf(select).clickMenuItem(R.id.action_forword);
        PublishEYFSActivity publish = Robolectric.buildActivity(PublishEYFSActivity.class, Family.nextScreen(select)).setup().get();
        shadowOf(publish).clickMenuItem(R.id.action_update);
        waitFor(publish::isFinishing);

        // Reopened with one expected row, the only row is the published observation.
        assertEquals("Kabir stacked the cups.", description(row(open(kabir, 1), 0, 0)));
    }

    @Test
    public void photosPickedWhileWritingArePreviewedAndPublished() throws Exception {
        // Puts two pictures in the simulated device's camera folder for the app's gallery picker
        // to list.
        CustomGalleryActivityTest.onDevice("DCIM/Camera/sandcastle.png", "DCIM/Camera/bucket.png");
        // The permission is granted first, so the picker can read the pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EYFSDetailListActivity a = open(mira(), 2);
        shadowOf(a).clickMenuItem(R.id.action_add);
        CreateEYFSActivity create = Robolectric.buildActivity(CreateEYFSActivity.class, Family.nextScreen(a)).setup().get();
        ((EditText) create.findViewById(R.id.descriptionEditText)).setText("Mira built a sandcastle.");
        create.findViewById(R.id.btnAddPhoto).performClick();
        // The gallery is opened from the create screen's started intent. The helpers tap cells,
        // open the preview, confirm it, go back and give the result to the create screen.
        CustomGalleryActivity gallery = CustomGalleryActivityTest.open(create);
        CustomGalleryActivityTest.tap(gallery, 0, 0, 1);
        ImagePreviewActivity preview = CustomGalleryActivityTest.preview(gallery);
        shadowOf(preview).clickMenuItem(R.id.action_update);
        CustomGalleryActivityTest.back(preview, gallery);
        CustomGalleryActivityTest.answer(gallery, create);
        shadowOf(create).clickMenuItem(R.id.action_forword);
        SelectEffectiveLearningActivity select = Robolectric.buildActivity(SelectEffectiveLearningActivity.class, Family.nextScreen(create)).setup().get();
        shadowOf(select).clickMenuItem(R.id.action_forword);

        PublishEYFSActivity publish = Robolectric.buildActivity(PublishEYFSActivity.class, Family.nextScreen(select)).setup().get();
        // The publish screen shows the image area with one pager page per picked photo, two here.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.relativeImageView).getVisibility());
        assertEquals(2, ((ViewPager) publish.findViewById(R.id.pager)).getAdapter().getCount());
        shadowOf(publish).clickMenuItem(R.id.action_update);
        waitFor(publish::isFinishing);
        // The new observation is entry 2 on the server and must carry both photos as attachments.
        JsonArray photos = entry(2).getAsJsonArray("attachments");
        assertEquals(2, photos.size());
        // The second photo's URL must point under the media server's observations path.
        assertTrue(photos.toString(), photos.get(1).getAsJsonObject().get("url").getAsString().startsWith("https://media.diary.example/media/observations/"));
    }
}
