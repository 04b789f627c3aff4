package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.Backend;
import com.google.android.material.tabs.TabLayout;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.network.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A child's week is fetched and shown a tab per school day, each with its periods. */
@RunWith(RobolectricTestRunner.class)
public class TimeTableTabActivityTest {
    private Backend backend;

    @After
    public void stop() {
        backend.stop();
        System.clearProperty(NetworkUtils.SERVER);
    }

    @Test
    public void aChildsWeekShowsATabPerDayWithItsPeriods() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar monday = Calendar.getInstance();
        monday.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        Calendar saturday = (Calendar) monday.clone();
        saturday.add(Calendar.DATE, 5);
        backend = Family.backendWith("{\"/api/weeklyplanner/daterange?childId=301&fromDate=" + day.format(monday.getTime())
                + "&toDate=" + day.format(saturday.getTime()) + "\": [{\"date\": \"" + day.format(monday.getTime()) + "\", \"dayPlans\": ["
                + "{\"period\": {\"periodType\": \"class\", \"name\": \"P1\", \"startTime\": \"09:00\", \"endTime\": \"09:40\"},"
                + " \"teachersSubjects\": [{\"subjectName\": \"Maths\", \"teacherName\": \"Asha Teacher\"}]},"
                + "{\"period\": {\"periodType\": \"break\", \"name\": \"Recess\", \"startTime\": \"09:40\", \"endTime\": \"10:00\"}}]}]}");
        Family.signedIn(201, "user", Family.MIRA);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeTableTabActivity.class)
                .putExtra("child_details", Family.child(Family.MIRA));
        TimeTableTabActivity a = Robolectric.buildActivity(TimeTableTabActivity.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(new SimpleDateFormat("EEE dd").format(monday.getTime()), pager.getAdapter().getPageTitle(0).toString());
        assertEquals(6, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());

        pager.setCurrentItem(0);
        pager.measure(0, 0);
        pager.layout(0, 0, 1080, 1920);
        RecyclerView periods = ((ViewPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.recyclerViewList);
        periods.measure(0, 0);
        periods.layout(0, 0, 1080, 1920);
        assertEquals(2, periods.getAdapter().getItemCount());
        assertEquals("Maths", ((TextView) periods.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtSubject)).getText().toString());
        assertEquals("Recess", ((TextView) periods.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtBreak)).getText().toString());
        RecyclerView tuesday = ((ViewPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recyclerViewList);
        assertEquals(0, tuesday.getAdapter().getItemCount());
    }
}
