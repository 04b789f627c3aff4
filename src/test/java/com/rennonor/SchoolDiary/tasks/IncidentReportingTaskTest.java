/*
 * Posts incident 77 for user 101 through IncidentReportingTask, finds its details as the last
 * entry of that user's incident list, then deletes it twice; every call goes through runBlocking.
 */
package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennonor.SchoolDiary.datalayer.ContactQueries;
import com.rennonor.SchoolDiary.services.Result;
import com.rennonor.SchoolDiary.services.models.IncidentReportResponse;

import java.util.ArrayList;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An incident posted through the app's task is listed back; deleting it twice fails the second time. */
@RunWith(RobolectricTestRunner.class)
public class IncidentReportingTaskTest extends StandInTest {
    private IncidentReportingTask task;

    @Before
    public void start() {
        task = new IncidentReportingTask(new ContactQueries(), retrofit());
    }

    /**
     * Turns a suspend call into a blocking one; the type argument at each call site fixes T.
     */
    private <T> T run(Function1<Continuation<? super T>, Object> call) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> call.invoke(continuation));
    }

    @Test
    public void postedIncidentIsListedBackAndDeletedOnce() throws Exception {
        // Only the id, user, date, status, details and one numeric field are set; the rest are
        // null.
        IncidentReportResponse incident = new IncidentReportResponse(77L, 101L, null, null, null, null, "2026-12-01", null, "Open",
                "Fell in the yard", null, 1L, null, null, null, null, null, null);
        assertTrue(this.<Boolean>run(c -> task.postIncidence(101L, incident, c)));
        Result<? extends ArrayList<IncidentReportResponse>> listed = run(c -> task.getIncidents(101L, c));
        ArrayList<IncidentReportResponse> incidents = ((Result.Ok<? extends ArrayList<IncidentReportResponse>>) listed).getValue();
        // The new incident is expected last, after whatever the list already held.
        assertEquals("Fell in the yard", incidents.get(incidents.size() - 1).getDetailsOfIncident());
        assertTrue(this.<Boolean>run(c -> task.deleteIncident(101L, 77L, c)));
        // The second deletion finds nothing to remove and returns false.
        assertFalse(this.<Boolean>run(c -> task.deleteIncident(101L, 77L, c)));
    }
}
