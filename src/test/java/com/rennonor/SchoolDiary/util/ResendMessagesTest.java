/*
 * Seeds user 201's local database with one outgoing text message whose id, local id and thread id
 * share a single value, and marks it failed. It then runs ResendMessages and spins the main looper
 * until that local thread id no longer exists. The server's copy is the last post in the backend's
 * stored wall list. Its threadId finds the local row again, which must now carry the server's id
 * and no fail flag.
 */
package com.rennonor.SchoolDiary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Wall;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new thread's first message that failed is sent again from the outbox and takes the server's thread. */
@RunWith(RobolectricTestRunner.class)
public class ResendMessagesTest extends StandInTest {

    @Test
    public void failedFirstMessageIsSentAgainAndTakesTheServersThread() throws Exception {
        SqliteHelper.DatabaseHandler db = AppRennonor.getSqliteHelper(201).mOpenHelper;
        Wall wall = new Wall();
        wall.setId(1700000000000L);
        wall.setLocalId("1700000000000");
        wall.setThreadId(1700000000000L);
        wall.setMessageType("text/plain");
        wall.setText("Mira has a cold today.");
        wall.setTimestamp("2026-12-02T08:00:00");
        Wall.CreatedBy me = new Wall.CreatedBy();
        me.setId(201);
        wall.setCreatedBy(me);
        MyContact teacher = new MyContact();
        teacher.setId(101);
        wall.setRecipients(new ArrayList<>(Arrays.asList(teacher)));
        // The message is stored as the user's own chat message and then flagged failed. The assert
        // checks that the flag reached the first wall item the outbox will resend.
        db.addChatMessagesInDB(wall, true);
        db.updateMessageAsFail("1700000000000", 0L, false);
        assertTrue(db.getAllWallItems(null, 100, 1, 0L).get(0).isFail());

        // The resend has not finished when this returns, so the test waits for the local thread
        // row to disappear.
        new ResendMessages(RuntimeEnvironment.getApplication(), 201, 0L).resendAllMessages();

        waitFor(() -> !db.isThreadItemExists(1700000000000L));
        JsonArray posted = backend.get("/api/wall").getAsJsonObject().getAsJsonArray("wallResponses");
        JsonObject kept = posted.get(posted.size() - 1).getAsJsonObject();
        assertEquals("Mira has a cold today.", kept.get("text").getAsString());
        // Finding the row by the server's threadId, and finding the server's id on it, shows the
        // local copy took the server's identifiers.
        Wall sent = db.getWallItemByThreadId(kept.get("threadId").getAsString());
        assertEquals(kept.get("id").getAsLong(), sent.getId());
        assertFalse(sent.isFail());
    }
}
