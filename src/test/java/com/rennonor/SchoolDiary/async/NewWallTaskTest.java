/*
 * Fetches a message attachment by its URL with fetchAttachment and records the outcome in answers.
 * The body's byte count is recorded on success and "error" on failure. Two URLs are fetched in
 * turn: the first names a file the server serves, the second one it does not have.
 */
package com.rennonor.SchoolDiary.async;

import static org.junit.Assert.assertEquals;

import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message's attachment, named by a media host's URL, is fetched (ChannelMediaService) from the server; a missing one is an error. */
@RunWith(RobolectricTestRunner.class)
public class NewWallTaskTest extends StandInTest {

    private void fetch(String url) {
        // The WeakReference holds null, so no context is kept; fetchAttachment is called directly,
        // and the listener receives the result.
        new NewWallTask.FetchAttachment(new WeakReference<>(null), new CustomListener.GetRecordedVWeetListener() {
            public void onSuccess(byte[] bytes, long userId) { answers.add(bytes.length + " bytes"); }
            public void onError() { answers.add("error"); }
        }, url, 201L).fetchAttachment();
    }

    @Test
    public void attachmentArrivesAndAMissingOneIsAnError() throws Exception {
        fetch("https://media.diary.example/api/attachments/9001/voice.mp3");
        await(1);
        // 4170 is the byte length of the body the server returns for that attachment path.
        assertEquals("4170 bytes", answers.get(0));
        fetch("https://media.diary.example/api/attachments/9001/gone.mp3");
        // The missing file produces onError rather than an empty byte array, so the second answer
        // is "error".
        await(2);
        assertEquals("error", answers.get(1));
    }
}
