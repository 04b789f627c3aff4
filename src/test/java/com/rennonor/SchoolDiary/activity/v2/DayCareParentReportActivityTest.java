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

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A parent's daycare tile opens their child's day; its entries show, and the day is rated (not without a star). */
@RunWith(RobolectricTestRunner.class)
public class DayCareParentReportActivityTest {
    private Backend backend;

    @After
    public void stop() {
        backend.stop();
        System.clearProperty(NetworkUtils.SERVER);
    }

    @Test
    public void aParentSeesTheChildsDayAndRatesIt() throws Exception {
        Calendar today = Calendar.getInstance();
        backend = Family.backendWith("{\"/api/daycare/timeline/child/301/" + today.get(Calendar.YEAR) + "/" + (today.get(Calendar.MONTH) + 1)
                + "/" + today.get(Calendar.DAY_OF_MONTH) + "\": {\"pendingRating\": [], \"entries\": [{\"headerKey\": \"a39vrr\","
                + " \"headerName\": \"Check in\", \"time\": \"2026-12-18T09:00:00Z\", \"fields\": [{\"key\": \"k1\", \"keyName\": \"Temperature\","
                + " \"value\": \"98.4\"}]}]}}");
        Family.signedIn(201, "user", Family.MIRA);

        DayCareGradeChildActivity tile = Robolectric.buildActivity(DayCareGradeChildActivity.class).setup().get();
        assertTrue(tile.isFinishing());
        Intent report = Family.nextScreen(tile);
        assertEquals(DayCareParentReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(301, ((Child) report.getSerializableExtra("tag_ids")).getId());

        DayCareParentReportActivity a = Robolectric.buildActivity(DayCareParentReportActivity.class, report).setup().get();
        RecyclerView entries = a.findViewById(R.id.recyclerViewList);
        waitFor(() -> entries.getAdapter() != null);
        entries.measure(0, 0);
        entries.layout(0, 0, 1080, 1920);
        assertEquals(1, entries.getAdapter().getItemCount());
        View checkIn = entries.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Check in", ((TextView) checkIn.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Temperature", ((TextView) checkIn.findViewById(R.id.txtItem1)).getText().toString());
        assertEquals("98.4", ((TextView) checkIn.findViewById(R.id.tvItemValue1)).getText().toString());
        assertEquals(View.GONE, checkIn.findViewById(R.id.layout2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ratingView).getVisibility());

        a.findViewById(R.id.btnOk).performClick();
        assertEquals("Please select at least one star", ShadowToast.getTextOfLatestToast());
        ((RatingBar) a.findViewById(R.id.ratingBar)).setRating(4);
        a.findViewById(R.id.btnOk).performClick();
        waitFor(a::isFinishing);
        assertTrue(backend.get("/api/daycare/fieldentries").toString().contains("\"4\""));
    }
}
