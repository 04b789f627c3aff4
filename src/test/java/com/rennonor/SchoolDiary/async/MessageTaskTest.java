/*
 * Runs the wall's older-messages fetch and a new message send against the backend. For the older
 * messages, the test stores an older-than cursor for user 201, runs the task, and checks both the
 * first message reported and the cursor stored afterwards. For the send, the test builds a text
 * message to recipient 101 and sends it. It checks the listener's answer against the last wall
 * entry the backend recorded, comparing thread id, text and recipient.
 */
package com.rennonor.SchoolDiary.async;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.MessageResponse;
import com.rennonor.SchoolDiary.pojo.NewMessage;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wall's older messages and a new message (MessageTask) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTaskTest extends StandInTest {

    @Test
    public void olderMessagesArriveAndTheNextPageStartsWhereTheyEnd() throws Exception {
        // The task reads the stored older-than value as its starting point and writes the next
        // page's starting point back afterwards.
        UserPreferenceManager.Companion.forUser(201L, RuntimeEnvironment.getApplication()).setOlderThanDateTime("2026-12-01T00:00:00"); // the wall's first page starts there
        new MessageTask.MyWallOlderMessTask(RuntimeEnvironment.getApplication(), new CustomListener.MyWallListener() {
            // The listener records the first message's text together with the olderThan value the
            // task reports.
            public void onSuccess(ArrayList<Wall> walls, long olderThan, long newerThan) { answers.add(walls.get(0).getText() + " " + olderThan); }
            public void onError(String error) { answers.add("error " + error); }
        }, false, 201L).execute(0L);
        await(1);
        assertEquals("Mira was absent on Monday. 791", answers.get(0));
        // After the page, the stored cursor holds the older value, so the next fetch continues
        // past the messages just received.
        assertEquals("2026-11-01T00:00:00", UserPreferenceManager.Companion.forUser(201L, RuntimeEnvironment.getApplication()).getOlderThanDateTime());
    }

    @Test
    public void aNewMessageIsSentToItsRecipients() throws Exception {
        NewMessage message = new NewMessage();
        message.setText("Mira has a cold today.");
        message.setMessageType("Text");
        message.setRecipients(new long[]{101L});
        new MessageTask.NewMessageTask1(RuntimeEnvironment.getApplication(), message, new CustomListener.NewMessageSendListener1() {
            public void onSuccess(ArrayList<MessageResponse> list, String localMsgId, int position, String messageType) { answers.add(list.get(0).getThreadId() + " " + localMsgId + " " + messageType); }
            public void onError(String localMsgId) { answers.add("error " + localMsgId); }
        }, "local-1", 0, 301L, "General", 201L).execute();
        await(1);
        // The message just sent is the last entry in the wall the backend keeps, so it is read
        // from the end of wallResponses.
        JsonArray sent = backend.get("/api/wall").getAsJsonObject().getAsJsonArray("wallResponses");
        JsonObject kept = sent.get(sent.size() - 1).getAsJsonObject();
        assertEquals(kept.get("threadId") + " local-1 Text", answers.get(0)); // a thread of its own
        assertEquals("Mira has a cold today.", kept.get("text").getAsString());
        // Recipients are stored as objects, and the first recipient's id is the 101 set on the
        // message.
        assertEquals(101L, kept.getAsJsonArray("recipients").get(0).getAsJsonObject().get("id").getAsLong());
    }
}
