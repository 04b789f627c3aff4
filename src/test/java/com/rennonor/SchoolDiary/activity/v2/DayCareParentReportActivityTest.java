/*
 * Drives a parent's path from the daycare tile to the child's report, against a backend built from
 * a JSON map of API paths to responses. The tile activity finishes and hands its intent to
 * report(), which builds the report screen and waits for its list to load. The first test checks
 * today's check-in row, that yesterday's unrated day opens the pending-ratings screen, and that
 * rating posts back and then hides the stars. The second test checks that a photos entry with only
 * a caption still gets a row.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A parent's daycare tile opens their child's day: what staff posted shows with its names, an earlier day waits for its
 *  rating, and the day is rated (not without a star); a rated day no longer asks for one. A photos entry without its
 *  photo shows its caption. */
@RunWith(RobolectricTestRunner.class)
public class DayCareParentReportActivityTest {
    /**
     * Assigned at the start of each test and stopped in stop(), so every test must create one.
     */
    private Backend backend;

    @After
    public void stop() {
        backend.stop();
        // System properties last for the whole JVM, so the server setting is cleared to keep it
        // out of the next test.
        System.clearProperty(NetworkUtils.SERVER);
    }

    /**
     * Opens the report for the given intent and waits for the asynchronous load to set the
     * adapter. Measuring and laying out at 1080x1920 makes the RecyclerView bind its rows; before
     * that, findViewHolderForAdapterPosition returns null.
     */
    private static DayCareParentReportActivity report(Intent report) throws InterruptedException {
        DayCareParentReportActivity a = Robolectric.buildActivity(DayCareParentReportActivity.class, report).setup().get();
        RecyclerView entries = a.findViewById(R.id.recyclerViewList);
        waitFor(() -> entries.getAdapter() != null);
        entries.measure(0, 0);
        entries.layout(0, 0, 1080, 1920);
        return a;
    }

    @Test
    public void aParentSeesTheChildsDayAndRatesIt() throws Exception {
        // Today at 09:05:00 local time, written out in UTC with a trailing Z; the check-in row
        // must show 09:05 AM, so the time has to come back in the local zone.
        Calendar nineFive = Calendar.getInstance();
        nineFive.set(Calendar.HOUR_OF_DAY, 9);
        nineFive.set(Calendar.MINUTE, 5);
        nineFive.set(Calendar.SECOND, 0);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        String receivedAt = utc.format(nineFive.getTime());
        // Yesterday's entry has no receivedAt and stays unrated, which is what makes the report
        // open the pending-ratings screen.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        backend = Family.backendWith("{\"/api/daycare/fieldentries\": [{\"timeStamp\": \"" + DateUtils.getDaycareDate(Calendar.getInstance())
                + "\", \"receivedAt\": \"" + receivedAt + "\", \"childIds\": [301], \"headers\": [{\"key\": \"a39vrr\", \"fields\": [{\"key\": \"w4nae5\", \"value\": \"09:05 AM\", \"groupId\": 5001},"
                + " {\"key\": \"er5q6n\", \"value\": \"98.4\", \"groupId\": 5001}]}]}, {\"timeStamp\": \"" + DateUtils.getDaycareDate(yesterday)
                + "\", \"childIds\": [301], \"headers\": [{\"key\": \"b8ed7f\", \"fields\": [{\"key\": \"f94c74\", \"value\": \":smile:\"}]}]}]}");
        // Parent 201 with role "user", whose child the later asserts show to have id 301.
        Family.signedIn(201, "user", Family.MIRA);

        DayCareGradeChildActivity tile = Robolectric.buildActivity(DayCareGradeChildActivity.class).setup().get();
        // The tile forwards straight away and finishes itself, so the report's intent is read from
        // the screen it started.
        assertTrue(tile.isFinishing());
        Intent report = Family.nextScreen(tile);
        assertEquals(DayCareParentReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(301, ((Child) report.getSerializableExtra("tag_ids")).getId());

        DayCareParentReportActivity a = report(report);
        RecyclerView entries = a.findViewById(R.id.recyclerViewList);
        // Only today's entry is listed; yesterday's, though returned by the backend, gets no row.
        assertEquals(1, entries.getAdapter().getItemCount());
        View checkIn = entries.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Check in", ((TextView) checkIn.findViewById(R.id.txtTitle)).getText().toString());
        // Each field of the header fills the next item row in order: the first value lands in
        // tvItemValue1, the second in tvItemValue2.
        assertEquals("Check in time", ((TextView) checkIn.findViewById(R.id.txtItem1)).getText().toString());
        assertEquals("09:05 AM", ((TextView) checkIn.findViewById(R.id.tvItemValue1)).getText().toString());
        assertEquals("98.4", ((TextView) checkIn.findViewById(R.id.tvItemValue2)).getText().toString());
        // timeValue comes from receivedAt, not from the fields, so this checks the UTC-to-local
        // conversion.
        assertEquals("09:05 AM", ((TextView) checkIn.findViewById(R.id.timeValue)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ratingView).getVisibility());
        assertEquals("yesterday waits for its rating", DaycarePendingRatingsListActivity.class.getName(), Family.nextScreen(a).getComponent().getClassName());

        // With no star selected, OK only shows the toast and posts nothing.
        a.findViewById(R.id.btnOk).performClick();
        assertEquals("Please select at least one star", ShadowToast.getTextOfLatestToast());
        ((RatingBar) a.findViewById(R.id.ratingBar)).setRating(4);
        a.findViewById(R.id.btnOk).performClick();
        waitFor(a::isFinishing);
        String posted = backend.get("/api/daycare/fieldentries").toString();
        // The rating is posted as a string "4" under the key shown, into the same list the backend
        // serves for field entries.
        assertTrue(posted, posted.contains("\"n36a21\"") && posted.contains("\"value\":\"4\""));
        // Opening the same intent again reloads from the backend, which now holds the rating
        // entry, so the rating view is hidden.
        assertEquals("a rated day shows no stars to give", View.GONE, report(report).findViewById(R.id.ratingView).getVisibility());
    }

    @Test
    public void aPhotosEntryWithOnlyACaptionIsListed() throws Exception {
        // A single entry whose only field is a caption in group 5002, with no photo field.
        backend = Family.backendWith("{\"/api/daycare/fieldentries\": [{\"timeStamp\": \"" + DateUtils.getDaycareDate(Calendar.getInstance())
                + "\", \"childIds\": [301], \"headers\": [{\"key\": \"m97ekj\", \"fields\": [{\"key\": \"m3wd4r\", \"value\": \"Sand play\", \"groupId\": 5002}]}]}]}");
        Family.signedIn(201, "user", Family.MIRA);
        DayCareGradeChildActivity tile = Robolectric.buildActivity(DayCareGradeChildActivity.class).setup().get();
        RecyclerView entries = report(Family.nextScreen(tile)).findViewById(R.id.recyclerViewList);
        assertEquals(1, entries.getAdapter().getItemCount());
        View photos = entries.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Photos", ((TextView) photos.findViewById(R.id.txtTitle)).getText().toString());
        // The caption is shown in hashTagsText even though no photo accompanies it.
        assertEquals("Sand play", ((TextView) photos.findViewById(R.id.hashTagsText)).getText().toString());
    }
}
