/*
 * Tests attendance for a grade, either by period or for the whole day, from the period list
 * through the attendance grid and the review screen, then back again. Every AsyncTask goes to a
 * paused executor, so background work runs only inside settle, which drains it while polling a
 * condition. That executor is installed before each test and removed after it. The helpers chain
 * the screens: periods opens the list for a grade on a fixed day, next builds whatever was
 * started, and loaded waits for the grid. row, mode and tapChild find or change a child by the
 * start of its shown name. After submit, reopening a screen shows what the backend stored.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.v2.AttandanceActivity;
import com.rennonor.SchoolDiary.activity.v2.CalendarActivity;
import com.rennonor.SchoolDiary.activity.v2.CalendarActivityTest;
import com.rennonor.SchoolDiary.activity.v2.GradesActivity;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.Calendar;

import com.squareup.picasso.PicassoProvider;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Staff pick a grade's period (or the whole day), mark the children, review and submit; the marks come back. */
@RunWith(RobolectricTestRunner.class)
public class PeriodListActivityTest extends StandInTest {
    /**
     * Parsed by Gson into a Grade in periods; the second grade is the one the backend has no
     * periods for.
     */
    static final String GRADE_1 = "{\"id\":11,\"name\":\"Grade 1\",\"sectionName\":\"A\"}";
    static final String GRADE_2 = "{\"id\":12,\"name\":\"Grade 2\",\"sectionName\":\"B\"}";

    /**
     * The screens' AsyncTasks run only when a test lets them: on a device the menu is there long before the
     * server answers, while here the stand-in could answer before the activity is visible.
     */
    static final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void teacher() {
        // Registers Picasso's content provider so Picasso can initialise itself for the images in
        // the attendance rows.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Routing every AsyncTask here means nothing in the background runs until settle drains
        // the executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Family.signedIn(101, "teacher", Family.MIRA, Family.KABIR);
    }

    @After
    public void ownExecutor() {
        // Passing null puts back Robolectric's own executor, so later tests in the same process do
        // not inherit a paused one.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** Lets the background tasks run until the condition holds. */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        // Each poll runs every task queued so far, including those queued by tasks of the previous
        // round, and only then checks the condition.
        waitFor(() -> {
            background.runAll();
            return condition.getAsBoolean();
        });
    }

    static long day() {
        Calendar c = Calendar.getInstance();
        // A fixed day at 10:00 keeps the stored marks and the month view's labels for days 1, 2
        // and 25 independent of when the tests run.
        c.set(2026, Calendar.DECEMBER, 1, 10, 0, 0);
        return c.getTimeInMillis();
    }

    static PeriodListActivity periods(String grade) {
        // The screen reads the grade object from "grade_details" and the day in milliseconds from
        // "DateIntent".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeriodListActivity.class)
                .putExtra("grade_details", new Gson().fromJson(grade, Grade.class))
                .putExtra("DateIntent", day());
        return Robolectric.buildActivity(PeriodListActivity.class, intent).setup().get();
    }

    /** Opens the screen that the activity started (its intent), set up. */
    static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns. The class check makes a wrong
        // route fail plainly instead of building the wrong screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static AttandanceActivity loaded(AttandanceActivity a) throws InterruptedException {
        GridView grid = a.findViewById(R.id.grid);
        // The children load in the background, so settle keeps draining tasks until the grid has
        // at least one row.
        settle(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return a;
    }

    /** The row of the attendance list that shows this child. */
    static View row(AttandanceActivity a, String name) {
        GridView grid = a.findViewById(R.id.grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // getView with no convertView inflates a fresh row each time, so a row can be found
            // without the grid being laid out.
            View view = grid.getAdapter().getView(i, null, grid);
            // startsWith is used because the shown name holds more than the name being searched
            // for.
            if (((TextView) view.findViewById(R.id.text_Name)).getText().toString().startsWith(name)) return view;
        }
        throw new AssertionError("no row for " + name);
    }

    /** The mode shown for a child ("0" absent, "1" present ...). */
    static String mode(AttandanceActivity a, String name) {
        // The mode text holds the code shown in this Javadoc, so tests compare against these
        // digits.
        return ((TextView) row(a, name).findViewById(R.id.attachmentMode)).getText().toString();
    }

    static void tapChild(AttandanceActivity a, String name) {
        // A short tap on the row's container toggles it between absent and present, as the counts
        // in the tests show.
        row(a, name).findViewById(R.id.container).performClick();
    }

    static void submit(AttandanceActivity a) throws InterruptedException {
        // clickMenuItem returns true only if the item exists and was handled, so the assertion
        // catches a missing submit item.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_update));
        AttendanceReviewActivity review = next(a, AttendanceReviewActivity.class);
        assertTrue(shadowOf(review).clickMenuItem(R.id.action_update));
        // The review screen finishes once the marks have been posted, so waiting for that makes
        // the next reopen read the stored marks.
        settle(review::isFinishing);
    }

    @Test
    public void wholeDayAttendanceIsPostedAndReadBack() throws Exception {
        PeriodListActivity list = periods(GRADE_1);
        // The whole-day entry opens attendance without a period.
        list.findViewById(R.id.textGeneralAttendance).performClick();
        AttandanceActivity a = loaded(next(list, AttandanceActivity.class));
        assertEquals("0", mode(a, "Mira"));
        assertEquals("the grade's child missing on the device was fetched", 2, ((GridView) a.findViewById(R.id.grid)).getAdapter().getCount());
        // The count reads present over total, and it starts at 0 because every child starts
        // absent.
        assertEquals("0/2", ((TextView) a.findViewById(R.id.showPresentCount)).getText().toString());

        tapChild(a, "Mira");
        assertEquals("1/2", ((TextView) a.findViewById(R.id.showPresentCount)).getText().toString());
        submit(a);

        list.findViewById(R.id.textGeneralAttendance).performClick();
        assertEquals("1", mode(loaded(next(list, AttandanceActivity.class)), "Mira"));
    }

    @Test
    public void theDaysPeriodsAreListedAndOneIsTaken() throws Exception {
        PeriodListActivity list = periods(GRADE_1);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waits for both the adapter count and the laid-out children, because getChildAt needs the
        // row views to exist.
        waitFor(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        assertEquals("Mathematics", ((TextView) rows.getChildAt(0).findViewById(R.id.timeTextView)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.periodHeaderText).getVisibility());

        rows.getChildAt(1).performClick();
        // peekNextStartedActivity leaves the intent in place so that next can still take it and
        // build the screen.
        Intent intent = shadowOf(list).peekNextStartedActivity();
        // The second period's id 52 comes from the backend's period list.
        assertEquals(52L, intent.getLongExtra("periodId", 0));
        AttandanceActivity a = loaded(next(list, AttandanceActivity.class));
        tapChild(a, "Mira");
        submit(a);

        rows.getChildAt(1).performClick();
        assertEquals("1", mode(loaded(next(list, AttandanceActivity.class)), "Mira"));
        rows.getChildAt(0).performClick();
        // Marks are stored per period, so marking the second period leaves the first unmarked.
        assertEquals("the first period is still unmarked", "0", mode(loaded(next(list, AttandanceActivity.class)), "Mira"));
    }

    @Test
    public void allAreMarkedPresentAndOneArrivesLate() throws Exception {
        PeriodListActivity list = periods(GRADE_1);
        list.findViewById(R.id.textGeneralAttendance).performClick();
        AttandanceActivity a = loaded(next(list, AttandanceActivity.class));
        TextView count = a.findViewById(R.id.showPresentCount);
        // Mark-all toggles: the first tap makes all 2 present and the second makes them all absent
        // again.
        a.findViewById(R.id.markAllPresentText).performClick();
        assertEquals("2/2", count.getText().toString());
        a.findViewById(R.id.markAllPresentText).performClick();
        assertEquals("0/2", count.getText().toString());

        // A long press opens the mode dialog; choosing late arrival gives mode "2", which is
        // counted as present.
        row(a, "Kabir").findViewById(R.id.container).performLongClick();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        modes.findViewById(R.id.lateArrival).performClick();
        modes.findViewById(R.id.okBtn).performClick();
        assertEquals("late counts as present", "1/2", count.getText().toString());
        assertEquals("2", mode(a, "Kabir"));
    }

    /** A child on leave, tapped, becomes absent: leave was never counted present, so the count stays. */
    @Test
    public void aChildOnLeaveTappedBecomesAbsentAndTheCountStays() throws Exception {
        PeriodListActivity list = periods(GRADE_1);
        list.findViewById(R.id.textGeneralAttendance).performClick();
        AttandanceActivity a = loaded(next(list, AttandanceActivity.class));
        TextView count = a.findViewById(R.id.showPresentCount);
        row(a, "Kabir").findViewById(R.id.container).performLongClick();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Leave is not counted present, so the count stays 0/2. A later tap changes leave to
        // absent, not present.
        modes.findViewById(R.id.leave).performClick();
        modes.findViewById(R.id.okBtn).performClick();
        assertEquals("0/2", count.getText().toString());
        tapChild(a, "Kabir");
        assertEquals("0", mode(a, "Kabir"));
        assertEquals("0/2", count.getText().toString());
    }

    /** A child on leave is given one of the student leave types (fetched by the attendance itself), which it keeps. */
    @Test
    public void aChildOnLeaveKeepsItsLeaveType() throws Exception {
        PeriodListActivity list = periods(GRADE_1);
        list.findViewById(R.id.textGeneralAttendance).performClick();
        AttandanceActivity a = loaded(next(list, AttandanceActivity.class));
        // The attendance screen saves the leave types into the user's preferences; waiting for
        // them ensures the type list can appear after leave is chosen.
        waitFor(() -> UserPreferenceManager.Companion.forUser(101, a).getAttendanceTypesData() != null);
        row(a, "Mira").findViewById(R.id.container).performLongClick();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        modes.findViewById(R.id.leave).performClick();
        modes.findViewById(R.id.okBtn).performClick();
        // Confirming leave opens a second dialog listing the student leave types, and the one
        // there is picked.
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(1, types.getAdapter().getCount());
        types.performItemClick(null, 0, 0);
        submit(a);

        list.findViewById(R.id.textGeneralAttendance).performClick();
        View mira = row(loaded(next(list, AttandanceActivity.class)), "Mira");
        // After submitting and reopening, the row shows the chosen type's name.
        assertEquals("Family leave", ((TextView) mira.findViewById(R.id.textAttendanceType)).getText().toString());
    }

    @Test
    public void theGradesCountTheirChildrenPresentToday() throws Exception {
        // Opening grades with the "attendance" tag lists each grade together with its present
        // count for today.
        Intent tile = new Intent(RuntimeEnvironment.getApplication(), GradesActivity.class).putExtra("tag_ids", "attendance");
        GradesActivity grades = Robolectric.buildActivity(GradesActivity.class, tile).setup().get();
        ListView list = grades.findViewById(R.id.listChild);
        // Item text is the grade name, a dash, the section, two spaces and then present over
        // total, matched exactly by position.
        settle(() -> position(list, "Grade 1 - A  0/2") >= 0);
        list.performItemClick(null, position(list, "Grade 1 - A  0/2"), 0);
        PeriodListActivity today = next(grades, PeriodListActivity.class);
        today.findViewById(R.id.textGeneralAttendance).performClick();
        AttandanceActivity a = loaded(next(today, AttandanceActivity.class));
        tapChild(a, "Mira");
        submit(a);

        // A freshly built grades screen loads again and now counts one child present.
        ListView again = Robolectric.buildActivity(GradesActivity.class, tile).setup().get().findViewById(R.id.listChild);
        settle(() -> position(again, "Grade 1 - A  1/2") >= 0);
    }

    /** The action bar's toolbar, which holds the screen's menu. */
    private static androidx.appcompat.widget.Toolbar toolbar(View view) {
        // Depth-first search over the view tree that returns the first Toolbar it finds, or null
        // when there is none.
        if (view instanceof androidx.appcompat.widget.Toolbar) return (androidx.appcompat.widget.Toolbar) view;
        if (view instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            androidx.appcompat.widget.Toolbar found = toolbar(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static int position(ListView list, String text) {
        // Items are compared to the text with equals, so only adapters whose items are Strings can
        // match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (text.equals(list.getAdapter().getItem(i))) return i;
        return -1;
    }

    @Test
    public void anotherDayIsMarkedAndShownInTheGradesMonthWithItsHolidays() throws Exception {
        PeriodListActivity list = periods(GRADE_1);
        list.findViewById(R.id.textGeneralAttendance).performClick();
        AttandanceActivity a = loaded(next(list, AttandanceActivity.class));
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_calendar));
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.DECEMBER, 2);
        android.widget.ListAdapter before = ((GridView) a.findViewById(R.id.grid)).getAdapter();
        // Confirming the picker reloads the grid for the new day, and the grid gets a new adapter
        // instance, which is what settle waits for.
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> ((GridView) a.findViewById(R.id.grid)).getAdapter() != before);
        tapChild(a, "Mira");
        submit(a);

        list.findViewById(R.id.textGeneralAttendance).performClick();
        AttandanceActivity first = loaded(next(list, AttandanceActivity.class));
        // Marks sent for the picked day leave the screen's own day unmarked.
        assertEquals("the 1st stays unmarked", "0", mode(first, "Mira"));
        assertTrue(shadowOf(first).clickMenuItem(R.id.action_month_summary));
        CalendarActivity month = next(first, CalendarActivity.class);
        CalendarActivityTest.toDecember(month);
        GridView days = month.findViewById(R.id.calendarGrid);
        // The holiday label on the 25th shows the month's data has loaded. After that, day 2 must
        // read attendance taken and day 1 nothing.
        settle(() -> month.getString(R.string.holiday).equals(CalendarActivityTest.label(days, 25)));
        assertEquals(month.getString(R.string.attendance_taken), CalendarActivityTest.label(days, 2));
        assertEquals("", CalendarActivityTest.label(days, 1));
    }

    @Test
    public void theGridShowsTheChildrenASearchFinds() throws Exception {
        PeriodListActivity list = periods(GRADE_1);
        list.findViewById(R.id.textGeneralAttendance).performClick();
        AttandanceActivity a = loaded(next(list, AttandanceActivity.class));
        GridView grid = a.findViewById(R.id.grid);
        // The list-type item switches to a grid; measure and layout are needed before
        // getNumColumns reports its three columns.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_list_type));
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        assertEquals(3, grid.getNumColumns());
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView)
                toolbar(a.getWindow().getDecorView()).getMenu().findItem(R.id.action_search).getActionView();
        // A lowercase query still narrows the grid to the one child whose name starts with it, so
        // the filter ignores case.
        search.setQuery("kab", false);
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.text_Name)).getText().toString().startsWith("Kabir"));
    }

    @Test
    public void aGradeWithoutPeriodsSaysSo() throws Exception {
        PeriodListActivity list = periods(GRADE_2);
        View none = list.findViewById(R.id.tvNoPeriods);
        // With no periods for the grade the screen shows its no-periods text, while whole-day
        // attendance stays available.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, list.findViewById(R.id.textGeneralAttendance).getVisibility());
    }
}
