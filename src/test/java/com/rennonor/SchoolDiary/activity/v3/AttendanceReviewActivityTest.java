/*
 * Tests the attendance review for staff and the day sheet that lists each period's mark for one
 * child. It reuses PeriodListActivityTest's helpers to open a grade's periods, mark a period and
 * move on to the next screen, and settle to wait for asynchronous loading. The staff test marks
 * the first period, opens the review from the second, and reads a child's day sheet. The parent
 * tests post attendance directly with PostAttendance, then open the child's calendar on today and
 * read the sheet it shows. AsyncTasks are routed to a shared executor around each test.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static com.rennonor.SchoolDiary.activity.v3.PeriodListActivityTest.GRADE_1;
import static com.rennonor.SchoolDiary.activity.v3.PeriodListActivityTest.loaded;
import static com.rennonor.SchoolDiary.activity.v3.PeriodListActivityTest.next;
import static com.rennonor.SchoolDiary.activity.v3.PeriodListActivityTest.periods;
import static com.rennonor.SchoolDiary.activity.v3.PeriodListActivityTest.settle;
import static com.rennonor.SchoolDiary.activity.v3.PeriodListActivityTest.submit;
import static com.rennonor.SchoolDiary.activity.v3.PeriodListActivityTest.tapChild;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.v2.AttandanceActivity;
import com.rennonor.SchoolDiary.activity.v2.CalendarActivity;
import com.rennonor.SchoolDiary.async.AttendanceTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.fragments.AttendanceSummaryBottomSheet;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.AttendanceResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.viewmodels.AttendanceReviewViewModel;
import com.squareup.picasso.PicassoProvider;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The review shows each child's periods of the day; a child's day sheet names each period's mark, for staff and parents. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceReviewActivityTest extends StandInTest {

    /**
     * Registers Picasso's content provider so image loading can start, and sends paused AsyncTasks
     * to PeriodListActivityTest's background executor.
     */
    @Before
    public void paused() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowPausedAsyncTask.overrideExecutor(PeriodListActivityTest.background);
    }

    /**
     * Passing null removes the executor override, so later test classes get the default again.
     */
    @After
    public void ownExecutor() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /**
     * Returns the first bottom sheet that has a view; a sheet that is added but not yet created is
     * skipped, so the result is null until one is drawn.
     */
    private static AttendanceSummaryBottomSheet shown(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AttendanceSummaryBottomSheet && f.getView() != null) return (AttendanceSummaryBottomSheet) f;
        }
        return null;
    }

    /** The texts of the day sheet's rows ("1 Present" ...). */
    private static String sheet(FragmentActivity activity) throws InterruptedException {
        settle(() -> shown(activity) != null);
        View sheet = shown(activity).requireView();
        RecyclerView list = sheet.findViewById(R.id.list);
        // Waits until every adapter item has a bound child row or the no-data text is showing;
        // either one ends the wait, so an empty sheet still returns.
        settle(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount()
                || sheet.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each row reads as "number status", and rows are joined by ", "; a sheet with no rows
            // yields an empty string.
            rows.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.periodNumber)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.attendanceStatus)).getText());
        }
        return rows.toString();
    }

    @Test
    public void aChildsPeriodsAreReviewedWithTheDaySheet() throws Exception {
        // The teacher signs in with two children, Mira and Kabir.
        Family.signedIn(101, "teacher", Family.MIRA, Family.KABIR);
        PeriodListActivity list = periods(GRADE_1);
        RecyclerView periods = list.findViewById(R.id.recyclerView);
        settle(() -> periods.getChildCount() == 2);
        // In the first period only Mira is tapped before submitting.
        periods.getChildAt(0).performClick();
        AttandanceActivity first = loaded(next(list, AttandanceActivity.class));
        tapChild(first, "Mira");
        submit(first);

        periods.getChildAt(1).performClick();
        AttandanceActivity second = loaded(next(list, AttandanceActivity.class));
        // The second period is opened but never marked; the update menu item leads straight to its
        // review.
        assertTrue(shadowOf(second).clickMenuItem(R.id.action_update));
        AttendanceReviewActivity review = next(second, AttendanceReviewActivity.class);
        ViewPager pages = review.findViewById(R.id.viewPager);
        assertEquals("Present (0)", pages.getAdapter().getPageTitle(0).toString());
        // The page titles carry counts: in the unmarked second period both children fall under
        // Absent and none under Present.
        assertEquals("Absent (2)", pages.getAdapter().getPageTitle(1).toString());

        pages.setCurrentItem(1);
        // The absent page is taken by its position, second, among the fragment manager's
        // fragments.
        Fragment absent = review.getSupportFragmentManager().getFragments().get(1);
        RecyclerView children = absent.requireView().findViewById(R.id.recyclerView);
        // The view model is scoped to the absent page, so it is the instance that page fills.
        AttendanceReviewViewModel summary = new ViewModelProvider(absent).get(AttendanceReviewViewModel.class);
        settle(() -> children.getChildCount() == 2 && summary.getPeriodStatusList().getValue() != null);
        // Delivers the results still posted to the main looper before the rows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The order of the two rows is not fixed, so Mira's row is picked by name.
        View mira = ((TextView) children.getChildAt(0).findViewById(R.id.childrenName)).getText().toString().startsWith("Mira")
                ? children.getChildAt(0) : children.getChildAt(1);
        RecyclerView miraPeriods = mira.findViewById(R.id.periodsRecyclerView);
        assertEquals("a dot for each period of the day", 2, miraPeriods.getAdapter().getItemCount());

        mira.performClick();
        // The day sheet shows period 1 as Present from the first submit, and period 2, never
        // submitted, as Unknown.
        assertEquals("1 Present, 2 Unknown", sheet(review));
    }

    /**
     * Posts one attendance record for Mira, with the mode given both as a number and as a string,
     * for the given day and period id, on behalf of user 101. Both listener results go into
     * answers. The post must answer "true", and that answer is removed so the next post starts
     * with answers empty.
     */
    private void post(long day, long periodId, long mode) throws InterruptedException {
        AttendanceResponse mira = new AttendanceResponse();
        mira.setChild(Family.child(Family.MIRA));
        mira.setAttendance_Mode(mode);
        mira.setMode(String.valueOf(mode));
        String payload = new Gson().toJson(IOUtils.AttendanceModelToAttendanceRequest(Collections.singletonList(mira), day, periodId));
        TaskExecutor.execute(new AttendanceTask.PostAttendance(RuntimeEnvironment.getApplication(), new CustomListener.AttendancePostListener() {
            public void onSuccess(String response) { answers.add(response); }
            public void onError(String error) { answers.add("error " + error); }
        }, payload, false, 101L));
        settle(() -> !answers.isEmpty());
        assertEquals("true", answers.remove(0));
    }

    /** A parent taps today in the child's month. */
    private static CalendarActivity today() {
        Family.signedIn(201, "user", Family.MIRA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class).putExtra("CHILDID", 301L);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, intent).setup().get();
        GridView days = calendar.findViewById(R.id.calendarGrid);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_MONTH, 1);
        int position = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1;
        days.performItemClick(null, position, position);
        return calendar;
    }

    @Test
    public void aParentSeesTheDaysPeriods() throws Exception {
        long now = System.currentTimeMillis();
        // Period 52 is posted before period 51, yet the sheet lists 51 first as "1 Absent", so
        // rows follow period order, not posting order. Mode 0 reads as Absent and mode 2 as Late
        // arrival.
        post(now, 52, 2);
        post(now, 51, 0);
        assertEquals("in period order", "1 Absent, 2 Late arrival", sheet(today()));
    }

    @Test
    public void aWholeDayMarkHasNoPeriodsToShow() throws Exception {
        // Period id 0 with mode 1 marks the whole day; the sheet then has no rows and shows its
        // no-data text instead.
        post(System.currentTimeMillis(), 0, 1);
        CalendarActivity calendar = today();
        assertEquals("", sheet(calendar));
        assertEquals(View.VISIBLE, shown(calendar).requireView().findViewById(R.id.tvNoData).getVisibility());
    }

    @Test
    public void anUnmarkedDayHasNoData() throws Exception {
        // With nothing posted, tapping today only shows the "No data available." toast, and the
        // test ends once that toast appears.
        CalendarActivity calendar = today();
        settle(() -> "No data available.".equals(ShadowToast.getTextOfLatestToast()));
    }
}
