package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.google.android.gms.maps.model.LatLng;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.services.models.CoordinateResponse;
import com.rennonor.SchoolDiary.services.models.TripUpdateResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A parent's bus on the road shows at its last known location; the hub's connection id subscribes, its updates move the bus. */
@RunWith(RobolectricTestRunner.class)
public class TrackerActivityTest extends StandInTest {

    private static TrackerActivity open(long userId) {
        AppRennonor.setLoggedInUserId(userId);
        return Robolectric.buildActivity(TrackerActivity.class).setup().get();
    }


    @Test
    public void parentTracksTheBusOfTheRoute() throws Exception {
        TrackerActivity a = open(201L);
        waitFor(() -> a.getBusPositions().containsKey(501L));
        assertEquals(new LatLng(12.9716, 77.5946), a.getBusPositions().get(501L));
        assertEquals(View.GONE, a.findViewById(R.id.txtNoTrip).getVisibility());

        a.trackerLocationListener.getOnConnectionIdChangedCallback().invoke("connection-1");
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(201L, RuntimeEnvironment.getApplication());
        waitFor(() -> !prefs.getTripSubScription().isEmpty());
        assertEquals("connection-1", prefs.getConnectionId());
        assertEquals(2, prefs.getTripSubScription().get(0).getStops().size());

        a.trackerLocationListener.getOnRouteUpdateCallback().invoke(new TripUpdateResponse(new CoordinateResponse(12.98, 77.6), 501L, true, "Route 1"));
        waitFor(() -> new LatLng(12.98, 77.6).equals(a.getBusPositions().get(501L)));
    }

    @Test
    public void noTripOnTheRoadSaysSo() throws Exception {
        TrackerActivity a = open(101L);
        waitFor(() -> a.findViewById(R.id.txtNoTrip).getVisibility() == View.VISIBLE);
        assertTrue(a.getBusPositions().isEmpty());
    }
}
