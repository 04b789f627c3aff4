/*
 * Opens the bus tracker for a parent and for a teacher. With a TrackerHub running, the parent's
 * bus 501 first shows at a loaded position. The connection then turns Live, the hub's connection
 * id and a subscription with two stops are saved to the parent's preferences, and later positions
 * move the bus. Without a trip, the no-trip text shows and no bus is placed.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import backend.TrackerHub;
import com.google.android.gms.maps.model.LatLng;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A parent's bus on the road shows at its last known location; the tracking hub's connection id subscribes, the hub's positions move the bus. */
@RunWith(RobolectricTestRunner.class)
public class TrackerActivityTest extends StandInTest {

    /**
     * Sets the logged-in user before building, so the screen starts as that user.
     */
    private static TrackerActivity open(long userId) {
        AppRennonor.setLoggedInUserId(userId);
        return Robolectric.buildActivity(TrackerActivity.class).setup().get();
    }


    @Test
    public void parentTracksTheBusOfTheRoute() throws Exception {
        // The hub is built on the test's backend; the finally block stops it even when a check
        // fails.
        TrackerHub hub = new TrackerHub(backend);
        hub.start();
        try {
            TrackerActivity a = open(201L);
            // The bus appears once the screen has loaded the trip, and its first position is then
            // checked exactly.
            waitFor(() -> a.getBusPositions().containsKey(501L));
            assertEquals(new LatLng(12.9716, 77.5946), a.getBusPositions().get(501L));
            assertEquals(View.GONE, a.findViewById(R.id.txtNoTrip).getVisibility());

            // the hub connects, gives the connection its id, which subscribes; the bus then moves along its stops
            waitFor(() -> "Live".equals(((TextView) a.findViewById(R.id.txtConnection)).getText().toString()));
            UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(201L, RuntimeEnvironment.getApplication());
            waitFor(() -> !prefs.getTripSubScription().isEmpty());
            assertEquals("hub-1", prefs.getConnectionId());
            assertEquals(2, prefs.getTripSubScription().get(0).getStops().size());
            // Exact equality with the new point shows that a hub position replaced the first one.
            waitFor(() -> new LatLng(12.98, 77.6).equals(a.getBusPositions().get(501L)));
        } finally {
            hub.stop();
        }
    }

    @Test
    public void noTripOnTheRoadSaysSo() throws Exception {
        // User 101 has no trip, so the screen ends with the no-trip text shown.
        TrackerActivity a = open(101L);
        waitFor(() -> a.findViewById(R.id.txtNoTrip).getVisibility() == View.VISIBLE);
        assertTrue(a.getBusPositions().isEmpty());
    }
}
