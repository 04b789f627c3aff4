/*
 * One Robolectric test of a child's weekly timetable. It waits for the pager's adapter, then
 * checks six pages and six tabs, with the first page titled by this week's Monday. It then reads
 * Monday's periods and Saturday's holiday view. The periods helper selects a page and measures and
 * lays out both the pager and that page's RecyclerView at 1080 by 1920. View holders exist only
 * after layout, so this step is needed before rows can be read.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A child's week is fetched and shown a tab per school day, each with its periods, a holiday saying so. */
@RunWith(RobolectricTestRunner.class)
public class TimeTableTabActivityTest extends StandInTest {

    /**
     * measure(0, 0) passes unspecified size specs, and the fixed layout bounds give the list room
     * to bind rows, so findViewHolderForAdapterPosition returns them.
     */
    private static RecyclerView periods(ViewPager pager, int page) {
        pager.setCurrentItem(page);
        pager.measure(0, 0);
        pager.layout(0, 0, 1080, 1920);
        RecyclerView periods = ((ViewPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recyclerViewList);
        periods.measure(0, 0);
        periods.layout(0, 0, 1080, 1920);
        return periods;
    }

    @Test
    public void aChildsWeekShowsATabPerDayWithItsPeriodsAndHoliday() throws Exception {
        // Setting DAY_OF_WEEK to MONDAY moves the date within the current calendar week, whose
        // first day depends on the default locale. Formatted as EEE dd, it gives a title such as
        // Mon 03 for the first tab.
        Calendar monday = Calendar.getInstance();
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Family.signedIn(201, "user", Family.MIRA);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeTableTabActivity.class)
                .putExtra("child_details", Family.child(Family.MIRA));
        TimeTableTabActivity a = Robolectric.buildActivity(TimeTableTabActivity.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);
        // Page 0 is Monday and page 5 is Saturday, so the six pages are Monday to Saturday.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(new SimpleDateFormat("EEE dd").format(monday.getTime()), pager.getAdapter().getPageTitle(0).toString());
        assertEquals(6, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());

        RecyclerView periods = periods(pager, 0);
        assertEquals(3, periods.getAdapter().getItemCount());
        assertEquals("Maths", ((TextView) periods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtSubject)).getText().toString());
        // Row 1 is a break, read from txtBreak rather than txtSubject.
        assertEquals("Recess", ((TextView) periods.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtBreak)).getText().toString());
        assertEquals(View.GONE, ((ViewPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.holidayText).getVisibility());

        RecyclerView saturday = periods(pager, 5);
        // On a holiday the period list is hidden and the holiday text is shown instead.
        assertEquals(View.GONE, saturday.getVisibility());
        assertEquals(View.VISIBLE, ((ViewPagerAdapter) pager.getAdapter()).getItem(5).getView().findViewById(R.id.holidayText).getVisibility());
    }
}
