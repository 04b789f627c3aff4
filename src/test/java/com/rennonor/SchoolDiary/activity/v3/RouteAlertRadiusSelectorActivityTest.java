package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.v2.TrackerActivity;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A parent lists the children's bus stops from the tracker and opens one's radius selector; the radius the map's
 * circle settles on is posted for each child of the stop, on the stop's direction only.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteAlertRadiusSelectorActivityTest extends StandInTest {

    /** Opens the tracker as the parent, lists the stops and chooses the one at the position; returns its selector. */
    private RouteAlertRadiusSelectorActivity chooseStop(int position, String... expectedStops) throws Exception {
        AppRennonor.setLoggedInUserId(201L);
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class).setup().get();
        // The dialog showing before the click is kept so the wait below only accepts a new
        // AlertDialog, not a stale one.
        Dialog before = ShadowDialog.getLatestDialog();
        tracker.findViewById(R.id.btn_alert).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView stops = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The entry count must match exactly, so an extra or missing stop fails here.
        assertEquals(expectedStops.length, stops.getAdapter().getCount());
        for (int i = 0; i < expectedStops.length; i++) assertEquals(expectedStops[i], stops.getAdapter().getItem(i).toString());
        // Clicks the list item at the given position; the view argument is null and the id equals
        // the position.
        stops.performItemClick(null, position, position);
        // The tracker starts the selector; its intent carries the chosen stop into the new
        // activity.
        Intent selector = shadowOf(tracker).getNextStartedActivity();
        assertEquals(RouteAlertRadiusSelectorActivity.class.getName(), selector.getComponent().getClassName());
        return Robolectric.buildActivity(RouteAlertRadiusSelectorActivity.class, selector).setup().get();
    }

    /** Saves the radius; returns what the stand-in stored last. */
    private JsonObject save(RouteAlertRadiusSelectorActivity a) throws InterruptedException {
        // Saving is asynchronous and the activity finishes on success, so isFinishing marks the
        // moment the post is done.
        a.findViewById(R.id.btnSave).performClick();
        waitFor(a::isFinishing);
        return backend.get("/api/child/routealert").getAsJsonObject();
    }

    private static String radius(Activity a) {
        return ((TextView) a.findViewById(R.id.txtRadius)).getText().toString();
    }

    @Test
    public void parentChoosesTheAlertRadiusOfAStop() throws Exception {
        // Stop 1 (Park Gate) starts at its listed 1.0 km.
        RouteAlertRadiusSelectorActivity a = chooseStop(1, "Route 1 - MG Road\nAlert Radius : 0.5", "Route 1 - Park Gate\nAlert Radius : 1.0");
        assertEquals("Alert radius: 1.0 km", radius(a));
        a.showDistance(1234L); // the map's camera settles with 1,234 m in the circle
        // 1234 m shows as 1.2 km, rounded to one decimal.
        assertEquals("Alert radius: 1.2 km", radius(a));
        JsonObject stored = save(a);
        assertEquals(301L, stored.get("childId").getAsLong());
        // The saved distance is the shown radius in metres, 1.2 km = 1200, not the raw 1234. Park
        // Gate sets only the out-route field.
        assertEquals(1200L, stored.get("outRouteAlertDistance").getAsLong());
        assertFalse(stored.has("inRouteAlertDistance"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Reopening the list shows Park Gate's radius updated from 1.0 to 1.2.
        chooseStop(1, "Route 1 - MG Road\nAlert Radius : 0.5", "Route 1 - Park Gate\nAlert Radius : 1.2");
    }

    @Test
    public void childrenSharingAStopGetTheRadiusEach() throws Exception {
        RouteAlertRadiusSelectorActivity a = chooseStop(0, "Route 1 - MG Road\nAlert Radius : 0.5", "Route 1 - Park Gate\nAlert Radius : 1.0");
        // Both children share MG Road, so one save posts for each of them.
        assertEquals(Arrays.asList(301L, 302L), a.routeStop.getChildrenIds());
        assertEquals("Alert radius: 0.5 km", radius(a));
        JsonObject stored = save(a);
        // save returns the last body stored, and that body is for 302, so 301's post came before
        // it.
        assertEquals(302L, stored.get("childId").getAsLong());
        // MG Road uses the in-route field: 0.5 km posts as 500 m.
        assertEquals(500L, stored.get("inRouteAlertDistance").getAsLong());
        assertFalse(stored.has("outRouteAlertDistance"));
    }

    @Test
    public void unsavedRadiusKeepsTheScreen() throws Exception {
        RouteAlertRadiusSelectorActivity a = chooseStop(1, "Route 1 - MG Road\nAlert Radius : 0.5", "Route 1 - Park Gate\nAlert Radius : 1.0");
        backend.stop();
        a.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Please check network connection".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(backend.get("/api/child/routealert") == null);
    }
}
