/*
 * Checks that the rejected-messages screen for one thread lists only that thread's rejected
 * messages and is titled with their writer's name. Three rejected messages are stored for user
 * 101: two in thread 7 and one in thread 9. The screen is then opened for thread 7, and its list
 * and title are read back.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.pojo.Wall;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rejected messages of one thread, of all those stored, are listed under their writer's name. */
@RunWith(RobolectricTestRunner.class)
public class WallRejectListActivityTest {

    /**
     * Builds a rejected plain-text message whose writer is always user 201 with the last name
     * "Parent", so only the first name and the thread vary.
     */
    private static Wall rejected(long id, long threadId, String text, String firstName) {
        Wall wall = new Wall();
        wall.setId(id);
        wall.setThreadId(threadId);
        wall.setMessageType("text/plain");
        wall.setText(text);
        // The seconds digit comes from id % 10, so ids 1 and 3 get :01 and :03 and the later id
        // has the later time; an id of 10 would wrap back to :00.
        wall.setTimestamp("2026-12-01T10:00:0" + id % 10 + ".000Z");
        Wall.CreatedBy createdBy = new Wall.CreatedBy();
        createdBy.setId(201);
        createdBy.setFirstName(firstName);
        createdBy.setLastName("Parent");
        wall.setCreatedBy(createdBy);
        wall.setStatus("rejected");
        return wall;
    }

    @Test
    public void onlyTheThreadsRejectedMessagesAreListed() {
        // Signs in user 101, whose database helper then receives the messages.
        Family.signedIn(101, "teacher");
        AppRennonor.getSqliteHelper(101).mOpenHelper.addWallItems(Arrays.asList(
                rejected(1, 7, "Can we meet?", "Ravi"), rejected(2, 9, "Bus late", "Mira"), rejected(3, 7, "Call me", "Ravi")), true);

        // The thread id is put as a long (7L); thread 7 holds ids 1 and 3, while id 2 belongs to
        // thread 9 and must be left out.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallRejectListActivity.class).putExtra("threadId", 7L);
        WallRejectListActivity a = Robolectric.buildActivity(WallRejectListActivity.class, intent).setup().get();

        ListView list = a.findViewById(R.id.listMessages);
        assertEquals(2, list.getAdapter().getCount());
        // Id 3 (at :03) comes before id 1 (at :01), so the list is expected newest first.
        assertEquals("Call me", ((Wall) list.getAdapter().getItem(0)).getText());
        assertEquals("Can we meet?", ((Wall) list.getAdapter().getItem(1)).getText());
        // The title joins the writer's first and last names with a space.
        assertEquals("Ravi Parent", a.getTitle().toString());
    }
}
