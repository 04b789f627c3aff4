/*
 * Checks that the pending-ratings screen lists one row per stored pending date and sends nothing
 * until every row has a rating. Two dates are stored for parent 201, one row is rated and the
 * update menu item is pressed, which must only show a toast; once the second row is rated, the
 * activity sends both ratings and finishes. The backend it posts to comes from the base class.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A parent rates each pending daycare day; the ratings go to the school only when every day is rated. */
@RunWith(RobolectricTestRunner.class)
public class DaycarePendingRatingsListActivityTest extends StandInTest {

    @Test
    public void everyPendingDayMustBeRatedBeforeTheRatingsAreSent() throws Exception {
        Family.signedIn(201, "user", Family.MIRA);
        // Two dates, one and two days back (86400000 ms is 24 hours), stored as this user's
        // pending list; each becomes one row.
        UserPreferenceManager.Companion.forUser(201, RuntimeEnvironment.getApplication()).setPendingRatingsList(
                new ArrayList<>(Arrays.asList(new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() - 2 * 86400000L))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaycarePendingRatingsListActivity.class)
                .putExtra("child_details", Family.child(Family.MIRA));
        DaycarePendingRatingsListActivity a = Robolectric.buildActivity(DaycarePendingRatingsListActivity.class, intent).setup().get();
        RecyclerView days = a.findViewById(R.id.recyclerView);
        // Layout binds both rows so their rating bars can be reached through view holders.
        days.measure(0, 0);
        days.layout(0, 0, 1080, 1920);
        assertEquals(2, days.getAdapter().getItemCount());

        ((RatingBar) days.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ratingBar)).setRating(4);
        shadowOf(a).clickMenuItem(R.id.action_update);
        assertEquals("Please fill the data", ShadowToast.getTextOfLatestToast());
        // With one row unrated, the update only warns and the screen stays open.
        assertFalse(a.isFinishing());

        ((RatingBar) days.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ratingBar)).setRating(2);
        shadowOf(a).clickMenuItem(R.id.action_update);
        waitFor(a::isFinishing);
        JsonObject sent = backend.get("/api/daycare/ratings/child/301").getAsJsonObject();
        assertEquals(2, sent.getAsJsonArray("ratings").size());
        // Two ratings sent in one body; the first carries the 4 given to row 0, so the order
        // follows the rows.
        assertEquals(4, sent.getAsJsonArray("ratings").get(0).getAsJsonObject().get("rating").getAsInt());
    }
}
