package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import backend.Backend;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.network.NetworkUtils;
import com.rennonor.SchoolDiary.pojo.ChannelMessage;

import java.io.File;
import java.nio.file.Files;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A video and its notice go up as one multipart request; without a server the upload reports failure. */
@RunWith(RobolectricTestRunner.class)
public class VideoUploadTaskTest {
    private Backend backend;
    private VideoUploadTask task;

    @Before
    public void start() throws Exception {
        backend = new Backend();
        System.setProperty(NetworkUtils.SERVER, backend.start());
        task = new VideoUploadTask(((AppRennonor) RuntimeEnvironment.getApplication()).getNetComponent().getRetrofit());
    }

    @After
    public void stop() {
        backend.stop();
        System.clearProperty(NetworkUtils.SERVER);
    }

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
        backend.stop();
        assertFalse(upload());
    }
}
