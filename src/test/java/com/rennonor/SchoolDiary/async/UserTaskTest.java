/*
 * Runs UserTask's network calls for external links and the current user against the backend. Each
 * test records the listener's outcome in answers. One test adds a link and then lists it. Another
 * asks to delete an unknown link and expects an error. A third fetches the current user and checks
 * the user id and child count.
 */
package com.rennonor.SchoolDiary.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.ExternalLinks;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UserTask's HttpURLConnection calls (NetworkUtils) reach the stand-in in place of the hosts they name. */
@RunWith(RobolectricTestRunner.class)
public class UserTaskTest extends StandInTest {
    /**
     * Each callback records a fixed word, so the tests can tell success, error and unauthorized
     * apart.
     */
    private final CustomListener.AddExternalLinkListener added = new CustomListener.AddExternalLinkListener() {
        public void onSuccess(String response) { answers.add("added"); }
        public void onError(String error) { answers.add("error"); }
        public void onUnauthorized() { answers.add("unauthorized"); }
    };

    /**
     * On success this listener records the whole response, so the next check can search it for the
     * added link's name.
     */
    private final CustomListener.ExternalLinksListener listed = new CustomListener.ExternalLinksListener() {
        public void onSuccess(String response) { answers.add(response); }
        public void onError(String error) { answers.add("error"); }
        public void onUnauthorized() { answers.add("unauthorized"); }
    };

    @Test
    public void addedLinkIsListedBack() throws Exception {
        ExternalLinks link = new ExternalLinks(0L, "School camera", "rtsp://camera.example/1", false);
        new UserTask.AddExternalLinks(RuntimeEnvironment.getApplication(), link, false, added, 101L).execute();
        await(1);
        // The list request starts only after the add has answered, so the new link is already
        // stored when the list is read.
        new UserTask.GetAllExternalLinksList(RuntimeEnvironment.getApplication(), listed, 101L).execute();
        await(2);
        assertEquals("added", answers.get(0));
        // The response text is also the assertion message, so a failure shows what was listed.
        assertTrue(answers.get(1), answers.get(1).contains("School camera"));
    }

    @Test
    public void unknownPathGoesToOnError() throws Exception {
        // Link 5 was never added; the server's answer goes to onError, not to onSuccess or
        // onUnauthorized.
        new UserTask.DeleteExternalLinksPeople(RuntimeEnvironment.getApplication(), 5L, new CustomListener.DeleteExternalLinksListener() {
            public void onSuccess(String response) { answers.add("deleted"); }
            public void onError(String error) { answers.add("error"); }
            public void onUnauthorized() { answers.add("unauthorized"); }
        }, 101L).execute();
        await(1);
        assertEquals("error", answers.get(0));
    }

    @Test
    public void currentUserIsTheOneNamedByTheUserIdHeader() throws Exception {
        new UserTask.CurrentUserTask(new CustomListener.UserListener() {
            // The answer is written as the user's id, the number of children and the userId the
            // task reports back.
            public void onSuccess(UserResponse response, long userId) { answers.add(response.getId() + " " + response.getChildren().size() + " " + userId); }
            public void onError() { answers.add("error"); }
            public void onUnauthorized() { answers.add("unauthorized"); }
        }, 201L).execute();
        await(1);
        // The server's user 201 has two children, and the task passes the 201 it was given back to
        // the listener.
        assertEquals("201 2 201", answers.get(0));
    }
}
