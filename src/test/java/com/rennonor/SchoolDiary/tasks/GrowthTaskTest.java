package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.Backend;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.services.Result;
import com.rennonor.SchoolDiary.services.models.GrowthResponse;

import java.util.ArrayList;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A growth record posted through the app's GrowthTask is read back; a server that can't be reached gives none. */
@RunWith(RobolectricTestRunner.class)
public class GrowthTaskTest {
    private Backend backend;
    private GrowthTask task;

    @Before
    public void start() throws Exception {
        backend = new Backend();
        System.setProperty(NetworkUtils.SERVER, backend.start());
        task = new GrowthTask(((AppRennonor) RuntimeEnvironment.getApplication()).getNetComponent().getRetrofit());
    }

    @After
    public void stop() {
        backend.stop();
        System.clearProperty(NetworkUtils.SERVER);
    }

    private boolean post(GrowthResponse record) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> task.postGrowthResponse(record, continuation));
    }

    private Result<? extends ArrayList<GrowthResponse>> get() throws InterruptedException {
        return BuildersKt.<Result<? extends ArrayList<GrowthResponse>>>runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> task.getGrowthResponse(101L, 301L, continuation));
    }

    @Test
    public void postedRecordIsReadBack() throws Exception {
        assertTrue(post(new GrowthResponse(301L, 101L, 110.5, 19.0, "2026-12-01")));
        ArrayList<GrowthResponse> records = ((Result.Ok<? extends ArrayList<GrowthResponse>>) get()).getValue();
        assertEquals(1, records.size());
        assertEquals(110.5, records.get(0).getHeight(), 0.0);
    }

    @Test
    public void unreachableServerIsAnException() throws Exception {
        backend.stop();
        assertTrue(get() instanceof Result.Exception);
        assertFalse(post(new GrowthResponse(301L, 101L, 1.0, 1.0, "2026-12-01")));
    }
}
