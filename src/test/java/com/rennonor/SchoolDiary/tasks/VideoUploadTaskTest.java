/*
 * Builds VideoUploadTask on the app's Retrofit once the base class has pointed it at the local
 * backend. Each test runs the suspend upload to completion with runBlocking and reads back the
 * multipart body the backend keeps.
 */
package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennonor.SchoolDiary.pojo.ChannelMessage;

import java.io.File;
import java.nio.file.Files;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A video and its notice go up as one multipart request; without a server the upload reports failure. */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadTaskTest extends StandInTest {
    private VideoUploadTask task;

    @Before
    public void start() {
        task = new VideoUploadTask(retrofit());
    }

    /**
     * Writes three bytes to a fresh temp file named clip…mp4; that name is what the success test
     * finds in the stored request. runBlocking hands back the task's Boolean.
     */
    private boolean upload() throws Exception {
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> task.uploadVideoToTheServer(101L, video, new ChannelMessage(), c));
    }

    @Test
    public void uploadReachesTheServer() throws Exception {
        assertTrue(upload());
        assertTrue(backend.get("/api/channelMessages/video").toString().contains("clip"));
    }

    @Test
    public void uploadWithoutServerFails() throws Exception {
        // With no server to reach, the upload answers false rather than throwing.
        backend.stop();
        assertFalse(upload());
    }
}
