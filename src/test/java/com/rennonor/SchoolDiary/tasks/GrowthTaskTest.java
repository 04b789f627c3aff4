/*
 * Posts a growth record through GrowthTask and reads back the list for user 101 and child 301,
 * both through runBlocking. With the backend stopped, the read is a Result.Exception and the post
 * returns false.
 */
package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennonor.SchoolDiary.services.Result;
import com.rennonor.SchoolDiary.services.models.GrowthResponse;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A growth record posted through the app's GrowthTask is read back; a server that can't be reached gives none. */
@RunWith(RobolectricTestRunner.class)
public class GrowthTaskTest extends StandInTest {
    private GrowthTask task;

    @Before
    public void start() {
        task = new GrowthTask(retrofit());
    }

    private boolean post(GrowthResponse record) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> task.postGrowthResponse(record, continuation));
    }

    private Result<? extends ArrayList<GrowthResponse>> get() throws InterruptedException {
        // The explicit type argument lets the wildcard Result type flow from the suspend call to
        // the return.
        return BuildersKt.<Result<? extends ArrayList<GrowthResponse>>>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> task.getGrowthResponse(101L, 301L, continuation));
    }

    @Test
    public void postedRecordIsReadBack() throws Exception {
        assertTrue(post(new GrowthResponse(301L, 101L, 110.5, 19.0, "2026-12-01")));
        ArrayList<GrowthResponse> records = ((Result.Ok<? extends ArrayList<GrowthResponse>>) get()).getValue();
        // Exactly one record is expected, so the backend starts each test with none for this
        // child.
        assertEquals(1, records.size());
        // A delta of zero requires the height to come back exactly as sent.
        assertEquals(110.5, records.get(0).getHeight(), 0.0);
    }

    @Test
    public void unreachableServerIsAnException() throws Exception {
        backend.stop();
        assertTrue(get() instanceof Result.Exception);
        assertFalse(post(new GrowthResponse(301L, 101L, 1.0, 1.0, "2026-12-01")));
    }
}
