/*
 * Runs both contact tasks against the backend and records each listener callback as a string in
 * answers. A successful fetch is written as the first contact's first name, the tag count and the
 * user id; a failure is written as "error" followed by the message. The update fetch is started
 * only after the first fetch has answered, so it runs relative to that completed fetch. With the
 * backend stopped, the fetch is expected to report the network message.
 */
package com.rennonor.SchoolDiary.async;

import static org.junit.Assert.assertEquals;

import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.MyContact;
import com.rennonor.SchoolDiary.pojo.Tag;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The contact list and its updates (ContactHandlerTask) from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactHandlerTaskTest extends StandInTest {
    /**
     * One listener serves both tasks, so the order of entries in answers is the order in which the
     * tasks answered.
     */
    private final CustomListener.ContactFetchListener fetched = new CustomListener.ContactFetchListener() {
        public void onSuccess(ArrayList<MyContact> contacts, ArrayList<Tag> tags, long userId) { answers.add(contacts.get(0).getFirstName() + " " + tags.size() + " " + userId); }
        public void onError(String error, long userId) { answers.add("error " + error); }
    };

    @Test
    public void fetchedContactsArriveAndTheUpdateAsksForThoseNewerThanTheFetch() throws Exception {
        new ContactHandlerTask.ContactFetch(fetched, 201L).execute();
        // await(1) blocks until the first answer arrives; starting the update fetch before that
        // could race with the first fetch.
        await(1);
        new ContactHandlerTask.ContactUpdateFetch(fetched, 201L).execute();
        await(2);
        assertEquals("Ravi 1 201", answers.get(0));
        assertEquals("Leela 1 201", answers.get(1));
    }

    @Test
    public void unreachableServerGivesTheNetworkMessage() throws Exception {
        // Stopping the backend makes the connection fail, which the task reports through onError
        // with the network message.
        backend.stop();
        new ContactHandlerTask.ContactFetch(fetched, 201L).execute();
        await(1);
        assertEquals("error Please check network connection", answers.get(0));
    }
}
