/*
 * Tests the daycare screens end to end under Robolectric, against a backend from
 * Family.backendWith whose base URL is read from the NetworkUtils.SERVER system property; the
 * property is cleared after each test. Most tests start from openDay, which goes through the
 * child-select list into DayCareActivity for Family.MIRA's child. From there, next checks the
 * intent that a tapped tile started and builds the screen it names. Entries are saved through the
 * action_update item, the test waits for the screen to finish, and posted then searches the
 * backend's stored field entries for the sent text. Separately built screens do not hand results
 * back, so results go through receiveResult and screens reload through onResume or
 * pause().resume().
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Staff open a daycare child's day from the grade's children and record its entries: each is posted to the
 * stand-in and read back (the dashboard's ticks, the entry screens' values).
 */
@RunWith(RobolectricTestRunner.class)
public class DayCareActivityTest {
    /** A daycare child of three or so (the activities are by age). */
    private static final String MIRA = Family.MIRA.replace("\"fullName\"", "\"dateOfBirth\":\"2023-04-12\",\"fullName\"");
    /**
     * Replaced in photoOfMiraAndKabir, which first stops the backend made in start.
     */
    private Backend backend;
    /**
     * The daycare date for now, as DateUtils formats it. It is used as every entry's timeStamp so
     * the entries fall on the day the screens open.
     */
    private String today;

    @Before
    public void start() throws Exception {
        StandInTest.clearViewModelFactory();
        // today must be set before dayWith, which writes it into the entries.
        today = DateUtils.getDaycareDate(Calendar.getInstance());
        // Starts each test with a day holding only the check-in at 09:05 AM for child 301.
        backend = dayWith("");
        Family.signedIn(101, "teacher", MIRA);
    }

    /** A stand-in whose day holds Mira's check-in and these entries (each ", {...}"). */
    private Backend dayWith(String entries) throws IOException {
        // The extra entries are spliced in after the first object inside the JSON array, so each
        // one must begin with a comma. An empty string gives a day with the check-in only.
        return Family.backendWith("{\"/api/daycare/fieldentries\": [{\"timeStamp\": \"" + today + "\", \"childIds\": [301],"
                + " \"headers\": [{\"key\": \"a39vrr\", \"fields\": [{\"key\": \"w4nae5\", \"value\": \"09:05 AM\", \"groupId\": 5001}]}]}" + entries + "]}");
    }

    @After
    public void stop() {
        // Stops the server and clears its address, so no later test reaches this stopped backend.
        backend.stop();
        System.clearProperty(NetworkUtils.SERVER);
    }

    /** The grade's daycare children (from the server), a tapped child's day: what was posted shows ticked. */
    private DayCareActivity openDay() throws Exception {
        // Starts the child list for grade 11 the way the app would, with the two extras the list
        // reads.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), DayCareChildSelectActivity.class)
                .putExtra("gradeId", 11L).putExtra("tag_ids", "search_word");
        DayCareChildSelectActivity select = Robolectric.buildActivity(DayCareChildSelectActivity.class, pick).setup().get();
        RecyclerView children = select.findViewById(com.rennonor.R.id.recyclerViewList);
        // Waits until the server's two children are in the adapter.
        waitFor(() -> children.getAdapter() != null && children.getAdapter().getItemCount() == 2);
        // A measure with unspecified sizes and then a layout to 1080x1920 creates the view
        // holders; without this, findViewHolderForAdapterPosition returns null.
        children.measure(0, 0);
        children.layout(0, 0, 1080, 1920);
        // Walks the rows until the label starts with the text checked in the loop. If no row
        // matches, the loop runs past the list and stops on a null holder.
        int mira = 0;
        while (!((TextView) children.findViewHolderForAdapterPosition(mira).itemView.findViewById(R.id.textItem)).getText().toString().startsWith("Mira")) mira++;
        children.findViewHolderForAdapterPosition(mira).itemView.performClick();
        // Tapping the row must start DayCareActivity, which is then built from that very intent.
        Intent day = shadowOf(select).getNextStartedActivity();
        assertEquals(DayCareActivity.class.getName(), day.getComponent().getClassName());
        DayCareActivity a = Robolectric.buildActivity(DayCareActivity.class, day).setup().get();
        // The check-in tick shows once the day's entries have loaded, so every test starts from a
        // screen that reflects the server.
        waitFor(() -> a.findViewById(R.id.ticCheckIn).getVisibility() == View.VISIBLE);
        return a;
    }

    /** The screen the tile opens, started as the system would. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Family.nextScreen returns the intent this screen started. Its class is checked before
        // the target is built and set up with it.
        Intent intent = Family.nextScreen(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private void posted(String text) {
        // The whole stored field-entry list is searched as text and printed as the failure
        // message.
        assertTrue(backend.get("/api/daycare/fieldentries").toString(), backend.get("/api/daycare/fieldentries").toString().contains(text));
    }

    @Test
    public void aChildsDayShowsWhatWasPosted() throws Exception {
        DayCareActivity a = openDay();
        // With only a check-in on the day, the mood tick is hidden and the content is shown.
        assertEquals(View.GONE, a.findViewById(R.id.ticmoods).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollview).getVisibility());
    }

    @Test
    public void staffRecordTheMood() throws Exception {
        DayCareActivity a = openDay();
        a.findViewById(R.id.llmoods).performClick();
        DCMoodActivity mood = next(a, DCMoodActivity.class).get();
        // Saving with no mood selected only shows a toast. After the first mood is tapped, saving
        // posts ":smile:".
        shadowOf(mood).clickMenuItem(R.id.action_update);
        assertEquals(mood.getString(R.string.please_select_atleast_one_mood), ShadowToast.getTextOfLatestToast());
        mood.findViewById(R.id.mood1).performClick();
        shadowOf(mood).clickMenuItem(R.id.action_update);
        waitFor(mood::isFinishing);
        posted(":smile:");
        // onResume is called directly so the dashboard reloads and shows the mood tick.
        a.onResume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ticmoods).getVisibility());
    }

    @Test
    public void staffRecordTheCheckInTemperature() throws Exception {
        DayCareActivity a = openDay();
        a.findViewById(R.id.llCheckIn).performClick();
        DayCareTimingActivity timing = next(a, DayCareTimingActivity.class).get();
        // The timing screen shows the check-in time from the day's data.
        assertEquals("09:05 AM", ((TextView) timing.findViewById(R.id.tvTime)).getText().toString());
        timing.findViewById(R.id.tvTemperature).performClick();
        // The temperature screen is started for a result; it is built from that intent, and its
        // answer is returned with the same intent. Saving it unchanged gives 98.3°F in the timing
        // field.
        Intent asked = Family.nextScreen(timing);
        DayCareTemperatureActivity temperature = Robolectric.buildActivity(DayCareTemperatureActivity.class, asked).setup().get();
        shadowOf(temperature).clickMenuItem(R.id.action_update);
        assertTrue(temperature.isFinishing());
        shadowOf(timing).receiveResult(asked, shadowOf(temperature).getResultCode(), shadowOf(temperature).getResultIntent());
        assertEquals("98.3°F", ((TextView) timing.findViewById(R.id.tvTemperature)).getText().toString());
        ((EditText) timing.findViewById(R.id.etPerson)).setText("Ravi");
        // Saving the timing posts both the temperature and the person's name.
        shadowOf(timing).clickMenuItem(R.id.action_update);
        waitFor(timing::isFinishing);
        posted("98.3°F");
        posted("Ravi");
    }

    @Test
    public void staffRecordBreakfast() throws Exception {
        DayCareActivity a = openDay();
        a.findViewById(R.id.llfood).performClick();
        // A controller is kept for the food screen so that pause().resume() can later reload the
        // breakfast shown.
        ActivityController<DCFoodActivity> food = next(a, DCFoodActivity.class);
        food.get().findViewById(R.id.llBreakfast).performClick();
        DayCareFoodListActivity list = next(food.get(), DayCareFoodListActivity.class).get();
        list.findViewById(R.id.addData).performClick();
        DayCareAddFoodActivty add = next(list, DayCareAddFoodActivty.class).get();
        ((EditText) add.findViewById(R.id.edtItem)).setText("Oats");
        ((EditText) add.findViewById(R.id.edtQuantity)).setText("1");
        ((EditText) add.findViewById(R.id.edtUnit)).setText("bowl");
        // The toggle reveals the other children. Checking the first box adds child 302 beside 301,
        // as the posted childIds show.
        add.findViewById(R.id.toggleButton).performClick();
        ViewGroup children = add.findViewById(R.id.selectChildContainer);
        assertEquals(View.VISIBLE, add.findViewById(R.id.scrollView).getVisibility());
        ((CheckBox) children.getChildAt(0)).setChecked(true); // Kabir, beside Mira
        shadowOf(add).clickMenuItem(R.id.action_update);
        waitFor(add::isFinishing);
        posted("Oats");
        posted("\"childIds\":[301,302]");
        // The pause and resume reload the food screen, which must now show the new breakfast.
        food.pause().resume();
        assertEquals("Oats", ((TextView) food.get().findViewById(R.id.tvBreakFast)).getText().toString());
    }

    /** The day's breakfasts, each row opening its Edit and Remove menu. */
    private static RecyclerView breakfasts(DCFoodActivity food) {
        // Opens the breakfast list from the food screen and lays it out so that row holders exist.
        // Each call builds a new list screen.
        food.findViewById(R.id.llBreakfast).performClick();
        RecyclerView rows = next(food, DayCareFoodListActivity.class).get().findViewById(com.rennonor.R.id.recyclerViewList);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    @Test
    public void staffEditABreakfastAndRemoveIt() throws Exception {
        DayCareActivity a = openDay();
        a.findViewById(R.id.llfood).performClick();
        DCFoodActivity food = next(a, DCFoodActivity.class).get();
        food.findViewById(R.id.llBreakfast).performClick();
        DayCareFoodListActivity list = next(food, DayCareFoodListActivity.class).get();
        list.findViewById(R.id.addData).performClick();
        DayCareAddFoodActivty add = next(list, DayCareAddFoodActivty.class).get();
        ((EditText) add.findViewById(R.id.edtItem)).setText("Oats");
        shadowOf(add).clickMenuItem(R.id.action_update);
        waitFor(add::isFinishing);

        RecyclerView rows = breakfasts(food);
        // Tapping a row opens a dialog menu whose item 0 is Edit and item 1 is Remove.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // rows.getContext() is the list activity, and the edit screen is the one it started.
        DayCareAddFoodActivty edit = Robolectric.buildActivity(DayCareAddFoodActivty.class, Family.nextScreen((Activity) rows.getContext())).setup().get();
        assertEquals("Oats", ((EditText) edit.findViewById(R.id.edtItem)).getText().toString());
        ((EditText) edit.findViewById(R.id.edtItem)).setText("Rice");
        shadowOf(edit).clickMenuItem(R.id.action_update);
        waitFor(edit::isFinishing);
        // Editing must replace Oats with Rice in the stored entries, not add a second entry.
        waitFor(() -> backend.get("/api/daycare/fieldentries").toString().contains("Rice")
                && !backend.get("/api/daycare/fieldentries").toString().contains("Oats"));

        rows = breakfasts(food);
        // A freshly opened list holds one breakfast, the edited one.
        assertEquals("the edited breakfast in place of the first", 1, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Remove is chosen, and idling the looper lets the confirmation dialog appear before its
        // positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits both for the server to lose the entry and for the success toast.
        waitFor(() -> !backend.get("/api/daycare/fieldentries").toString().contains("Rice"));
        waitFor(() -> food.getString(R.string.remove_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // The open list's adapter is emptied in place, and a freshly opened list is empty too.
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals("reopened, the removed breakfast is gone", 0, breakfasts(food).getAdapter().getItemCount());
    }

    @Test
    public void staffRecordWater() throws Exception {
        DayCareActivity a = openDay();
        a.findViewById(R.id.llLiquid).performClick();
        // A controller is kept for the liquid screen, like the food screen above.
        ActivityController<DCLiquidActivity> liquid = next(a, DCLiquidActivity.class);
        liquid.get().findViewById(R.id.llWater).performClick();
        DayCareLiquidListActivity list = next(liquid.get(), DayCareLiquidListActivity.class).get();
        list.findViewById(R.id.addData).performClick();
        DayCareAddLiquidActivty add = next(list, DayCareAddLiquidActivty.class).get();
        ((EditText) add.findViewById(R.id.edtQuantity)).setText("150");
        shadowOf(add).clickMenuItem(R.id.action_update);
        waitFor(add::isFinishing);
        // Quantity 150 is posted, and after the dashboard resumes the liquid tick shows.
        posted("150");
        a.onResume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ticLiquid).getVisibility());
    }

    /** A time picked in the field's picker (the picker's OK). */
    public static void pick(View time, int hour, int minute) {
        // The tap opens a TimePickerDialog. The time is set and OK is pressed, then the main
        // looper is idled so the field's listener runs before the caller reads the field.
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The nap screen, from the child's day, with a nap from 1 to 2:30 PM. */
    private DCMedicationsActivity aNap() throws Exception {
        DayCareActivity a = openDay();
        a.findViewById(R.id.llNapTiming).performClick();
        DCMedicationsActivity naps = next(a, DCMedicationsActivity.class).get();
        // The first row gets a nap from 13:00 to 14:30.
        pick(row(naps, 0).findViewById(R.id.tvFromTime), 13, 0);
        pick(row(naps, 0).findViewById(R.id.tvToTime), 14, 30);
        return naps;
    }

    /** The nap list's row (the last is "Add more"). */
    private static View row(DCMedicationsActivity naps, int position) {
        ListView rows = naps.findViewById(R.id.listNap);
        // With no recycled view passed in, getView builds a new row on each call, so every row
        // view comes from the adapter's current data.
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String shown(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void staffRecordANap() throws Exception {
        DCMedicationsActivity naps = aNap();
        // 13:00 to 14:30 gives a total of 01:30 hours.
        assertEquals("01:30 hours", shown(naps.findViewById(R.id.tvTotalDuration)));
        shadowOf(naps).clickMenuItem(R.id.action_update);
        waitFor(naps::isFinishing);
        posted("02:30 PM");
    }

    /** A nap's To that makes it overlap another is refused and not posted; a nap after the others is taken. */
    @Test
    public void aNapOverlappingAnotherIsRefused() throws Exception {
        DCMedicationsActivity naps = aNap();
        // Tapping the Add more row adds a second nap row, which takes position 1 and pushes Add
        // more to position 2.
        row(naps, 1).performClick();
        View overlapping = row(naps, 1);
        // 14:00 to 14:45 overlaps 13:00 to 14:30, so the To time is refused with a toast and the
        // field keeps its "To" label.
        pick(overlapping.findViewById(R.id.tvFromTime), 14, 0);
        pick(overlapping.findViewById(R.id.tvToTime), 14, 45);
        assertEquals(naps.getString(R.string.interval_overlapped_please_select_valid_time), ShadowToast.getTextOfLatestToast());
        assertEquals("To", shown(overlapping.findViewById(R.id.tvToTime)));

        // A new row from 15:00 to 16:00 lies after the other naps and is accepted. The total is
        // 01:30 plus 01:00, which is 02:30 hours, so the refused nap adds nothing.
        row(naps, 2).performClick();
        pick(row(naps, 2).findViewById(R.id.tvFromTime), 15, 0);
        pick(row(naps, 2).findViewById(R.id.tvToTime), 16, 0);
        assertEquals("02:30 hours", shown(naps.findViewById(R.id.tvTotalDuration)));
        shadowOf(naps).clickMenuItem(R.id.action_update);
        waitFor(naps::isFinishing);
        posted("04:00 PM");
        // The refused end time, 02:45 PM, never reaches the server.
        assertFalse(backend.get("/api/daycare/fieldentries").toString().contains("02:45 PM"));
    }

    @Test
    public void staffRecordAMedication() throws Exception {
        DayCareActivity a = openDay();
        a.findViewById(R.id.llMedication).performClick();
        // The medication screen is the same DCMedicationsActivity class as the naps screen, opened
        // from another tile, and it fills its medication list.
        DCMedicationsActivity medication = next(a, DCMedicationsActivity.class).get();
        ListView rows = medication.findViewById(R.id.listMedication);
        View row = rows.getAdapter().getView(0, null, rows);
        ((EditText) row.findViewById(R.id.etMedicine)).setText("Syrup");
        ((EditText) row.findViewById(R.id.etDosage)).setText("5 ml");
        // The first row's medicine and dosage are saved, the medicine name is posted, and the
        // medication tick shows after the dashboard resumes.
        shadowOf(medication).clickMenuItem(R.id.action_update);
        waitFor(medication::isFinishing);
        posted("Syrup");
        a.onResume();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ticmedication).getVisibility());
    }

    /** An activity is offered by the child's age, and posted for the children of its age group (from their birth dates). */
    @Test
    public void staffAddAnActivityForTheChildrenOfItsAgeGroup() throws Exception {
        DayCareActivity a = openDay();
        a.findViewById(R.id.llActivities).performClick();
        DayCareActivitiesListActivity list = next(a, DayCareActivitiesListActivity.class).get();
        // The add button is only tapped once the server's activities are stored for user 101, so
        // the add screen has them to offer.
        waitFor(() -> !UserPreferenceManager.Companion.forUser(101, list).getDaycareActivities().isEmpty()); // read as an empty list until the server answers
        list.findViewById(com.rennonor.R.id.btnAddActivities).performClick();
        DayCareAddActivityActivity add = next(list, DayCareAddActivityActivity.class).get();
        RecyclerView activities = add.findViewById(com.rennonor.R.id.recyclerView);
        // Two activities are offered for the child's age. The first one is laid out and selected.
        waitFor(() -> activities.getAdapter() != null && activities.getAdapter().getItemCount() == 2);
        activities.measure(0, 0);
        activities.layout(0, 0, 1080, 1920);
        activities.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Next starts the child selector for a result. The selector is built from that intent, and
        // its answer is returned to the add screen with the same intent.
        shadowOf(add).clickMenuItem(R.id.action_next_button);
        Intent pick = Family.nextScreen(add);
        DayCareFilteredChildSelectorActivity selector = Robolectric.buildActivity(DayCareFilteredChildSelectorActivity.class, pick).setup().get();
        RecyclerView children = selector.findViewById(R.id.recyclerViewList);
        waitFor(() -> children.getAdapter().getItemCount() == 3); // the age group's heading and its two children
        shadowOf(selector).clickMenuItem(R.id.action_update);
        shadowOf(add).receiveResult(pick, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        waitFor(add::isFinishing);
        // The first activity, Painting, is posted once the selector answers.
        posted("Painting");
    }

    @Test
    public void staffRecordAnAccident() throws Exception {
        DayCareActivity a = openDay();
        a.findViewById(R.id.llAccident).performClick();
        DCAccidentActivity accident = next(a, DCAccidentActivity.class).get();
        // Saving without a description only shows a toast. Once both fields are filled, the
        // location and the description are both posted.
        shadowOf(accident).clickMenuItem(R.id.action_update);
        assertEquals(accident.getString(R.string.description_is_mandatory), ShadowToast.getTextOfLatestToast());
        ((EditText) accident.findViewById(R.id.etLocation)).setText("Garden");
        ((EditText) accident.findViewById(R.id.etDescription)).setText("Scraped knee");
        shadowOf(accident).clickMenuItem(R.id.action_update);
        waitFor(accident::isFinishing);
        posted("Scraped knee");
        posted("Garden");
    }

    @Test
    public void aNoteNeedsADescription() throws Exception {
        DayCareActivity a = openDay();
        a.findViewById(R.id.llRequirement).performClick();
        DCRequirementActivity note = next(a, DCRequirementActivity.class).get();
        // Saving an empty note only shows a toast; once the request text is set, it is posted.
        shadowOf(note).clickMenuItem(R.id.action_update);
        assertEquals(note.getString(R.string.description_is_mandatory), ShadowToast.getTextOfLatestToast());
        ((EditText) note.findViewById(R.id.etRequest)).setText("Spare clothes please");
        shadowOf(note).clickMenuItem(R.id.action_update);
        waitFor(note::isFinishing);
        posted("Spare clothes please");
    }

    @Test
    public void aParentIsShownTheChildsReport() throws Exception {
        // Signed in as user 201 with the role "user", the day screen finishes at once and starts
        // the parent report instead.
        Family.signedIn(201, "user", Family.MIRA);
        Intent day = new Intent(RuntimeEnvironment.getApplication(), DayCareActivity.class)
                .putExtra("child_details", Family.MIRA).putExtra("DateIntent", System.currentTimeMillis());
        DayCareActivity a = Robolectric.buildActivity(DayCareActivity.class, day).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(DayCareParentReportActivity.class.getName(), Family.nextScreen(a).getComponent().getClassName());
    }

    @Test
    public void staffPostAPhotoOfTheDay() throws Exception {
        DayCareActivity a = openDay();
        a.findViewById(R.id.llPhotos).performClick();
        ActivityController<DayCarePhotosListActivity> photos = next(a, DayCarePhotosListActivity.class);
        File pictures = new File(StorageUtil.INSTANCE.getExternalFilesDir(), "Pictures");
        pictures.mkdirs();
        File swing = new File(pictures, "swing.png"); // from the gallery, not the app's own folder: shown from the server
        // A real PNG from the app's drawables is copied in, so the file can be decoded.
        Files.copy(new File("src/main/res/drawable/i1.png").toPath(), swing.toPath());
        photos.get().findViewById(R.id.btnAddPhoto).performClick();
        // The add-photo dialog's item 0 is used. The gallery it starts is answered by hand with
        // RESULT_OK and all_path holding the file.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent gallery = shadowOf(photos.get()).getNextStartedActivity();
        shadowOf(photos.get()).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("all_path", new ArrayList<>(Collections.singletonList(swing.getPath()))));
        // The post screen follows. Tapping the first header and saving posts the photo tagged "#"
        // plus the check-in string.
        DaycarePhotoPostActivity post = next(photos.get(), DaycarePhotoPostActivity.class).get();
        RecyclerView headers = post.findViewById(com.rennonor.R.id.recyclerView);
        headers.measure(0, 0);
        headers.layout(0, 0, 1080, 1920);
        headers.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(post).clickMenuItem(R.id.action_update);
        waitFor(post::isFinishing);
        posted("#" + post.getString(R.string.check_in));
        // Pause and resume reload the list, which holds one photo whose image must eventually
        // decode into a BitmapDrawable.
        photos.pause().resume();
        RecyclerView list = photos.get().findViewById(com.rennonor.R.id.recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        ImageView photo = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image1);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aCameraPhotoWaitingForTheStoragePermissionGoesOnOnceItIsAllowed() throws Exception {
        // Family.forgetFileProviderFolders is called first, and write permission is denied before
        // the camera is chosen.
        Family.forgetFileProviderFolders();
        DayCareActivity a = openDay();
        a.findViewById(R.id.llPhotos).performClick();
        DayCarePhotosListActivity photos = next(a, DayCarePhotosListActivity.class).get();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photos.findViewById(R.id.btnAddPhoto).performClick();
        // Item 1 of the add-photo dialog is the camera.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1); // "Camera"
        // The private imageFilePath field is read by reflection to learn where the photo is
        // expected.
        File shot = new File((String) org.robolectric.util.ReflectionHelpers.getField(photos, "imageFilePath")); // where the camera writes its photo
        shot.getParentFile().mkdirs();
        // A real PNG is copied to that path, and the capture result comes back with no data
        // intent.
        Files.copy(new File("src/main/res/drawable/i1.png").toPath(), shot.toPath());
        shadowOf(photos).receiveResult(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        assertEquals(null, Family.nextScreen(photos)); // the permission is asked first

        // Granting the permission and answering request code 3 lets the pending photo go on to the
        // post screen, which receives the shot's path as the first tag_ids entry.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photos.onRequestPermissionsResult(3, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        DaycarePhotoPostActivity post = next(photos, DaycarePhotoPostActivity.class).get();
        assertEquals(shot.getPath(), post.getIntent().getStringArrayListExtra("tag_ids").get(0));
    }

    /** The day's photos list, laid out, with a photo of Mira and Kabir. */
    private ActivityController<DayCarePhotosListActivity> photoOfMiraAndKabir() throws Exception {
        // Stops the backend made in start and replaces it with one whose day also holds a photo
        // entry in group 5002 for children 301 and 302.
        stop();
        backend = dayWith(", {\"timeStamp\": \"" + today + "\", \"childIds\": [301, 302], \"headers\": [{\"key\": \"m97ekj\", \"fields\": [{\"key\": \"a5ghe8\","
                + " \"groupId\": 5002, \"media\": {\"fileName\": \"blocks.png\", \"url\": \"https://media.diary.example/observations/blocks.png\"}}]}]}");
        DayCareActivity a = openDay();
        a.findViewById(R.id.llPhotos).performClick();
        ActivityController<DayCarePhotosListActivity> photos = next(a, DayCarePhotosListActivity.class);
        RecyclerView list = photos.get().findViewById(com.rennonor.R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return photos;
    }

    /** A photo of Mira and Kabir: its title lists both by name; turned while that shows, the screen is made again and the list closes. */
    @Test
    public void aPhotosTitleListsItsChildren() throws Exception {
        ActivityController<DayCarePhotosListActivity> photos = photoOfMiraAndKabir();
        RecyclerView list = photos.get().findViewById(com.rennonor.R.id.recyclerView);
        // Tapping the title shows a bottom sheet fragment tagged "BottomSheet Fragment". Idling
        // the looper lets that fragment transaction run before its view is read.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtTitle).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup names = (ViewGroup) photos.get().getSupportFragmentManager().findFragmentByTag("BottomSheet Fragment").requireView();
        assertEquals("Mira Parent", ((TextView) names.getChildAt(0)).getText().toString());
        assertEquals("Kabir Parent", ((TextView) names.getChildAt(1)).getText().toString());
        // recreate destroys and rebuilds the activity as a configuration change would, and
        // afterwards no fragment with that tag exists.
        photos.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals(null, photos.get().getSupportFragmentManager().findFragmentByTag("BottomSheet Fragment"));
    }

    /** A photo of Mira and Kabir that another staff member has removed on the server: removing it for Mira fails. */
    @Test
    public void aPhotoTheServerNoLongerHasStaysListedWhenRemovedForThisChild() throws Exception {
        ActivityController<DayCarePhotosListActivity> photos = photoOfMiraAndKabir();
        RecyclerView list = photos.get().findViewById(com.rennonor.R.id.recyclerView);
        // Group 5002 is deleted directly through the server's HTTP API before the app tries to
        // remove it.
        HttpURLConnection removed = (HttpURLConnection) new URL(System.getProperty(NetworkUtils.SERVER) + "/api/daycare/fieldentries/group/5002").openConnection();
        removed.setRequestMethod("DELETE");
        assertEquals(200, removed.getResponseCode());
        // A long press opens the remove dialog, where the absent view picks removal for this child
        // only and okBtn confirms.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(com.rennonor.R.id.container).performLongClick();
        android.app.Dialog remove = ShadowDialog.getLatestDialog();
        remove.findViewById(R.id.absent).performClick(); // "Remove for Mira"
        remove.findViewById(R.id.okBtn).performClick();
        // There is no condition to poll for, so the looper is idled ten times, 50 ms apart, to let
        // the server's answer arrive.
        for (int i = 0; i < 10; i++) { // the server's answer
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // After the failed removal, no success toast is shown and the list still holds the photo.
        assertFalse("no success shown", photos.get().getString(R.string.remove_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("the photo stays listed", 1, list.getAdapter().getItemCount());
    }
}
