/*
 * Posts a child's in-route and out-of-route alert distances through the ChildRouteAlert that the
 * application's data-tasks component supplies, then reads the body the backend stored for the
 * alert path. With the backend stopped, the post returns false.
 */
package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.models.ChildRouteDetails;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A child's route alert distances posted through the app's ChildRouteAlert reach the server; an unreachable server gives false. */
@RunWith(RobolectricTestRunner.class)
public class ChildRouteAlertTaskTest extends StandInTest {
    private ChildRouteAlert task;

    @Before
    public void start() {
        task = ((AppRennonor) RuntimeEnvironment.getApplication()).getDataTasksComponent().getChildRouteServiceTask();
    }

    /**
     * runBlocking runs the suspend post to completion, and its Boolean result is unboxed here.
     */
    private boolean post(ChildRouteDetails details) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> task.postAlertRequest(details, continuation));
    }

    @Test
    public void postedAlertIsStored() throws Exception {
        // The constructor's three values arrive as childId, inRouteAlertDistance and
        // outRouteAlertDistance.
        assertTrue(post(new ChildRouteDetails(301L, 500L, 1000L)));
        JsonObject stored = backend.get("/api/child/routealert").getAsJsonObject();
        assertEquals(301L, stored.get("childId").getAsLong());
        assertEquals(500L, stored.get("inRouteAlertDistance").getAsLong());
        assertEquals(1000L, stored.get("outRouteAlertDistance").getAsLong());
    }

    @Test
    public void unreachableServerIsFalse() throws Exception {
        backend.stop();
        // Passes a null out-of-route distance; false is expected because the backend is down.
        assertFalse(post(new ChildRouteDetails(301L, 500L, null)));
    }
}
