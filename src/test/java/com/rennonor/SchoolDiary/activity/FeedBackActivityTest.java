/*
 * Drives the feedback screen through its options menu and checks the result against what the local
 * backend stored under /api/contactus. Each test signs in user 201 with role "user" through
 * SettingActivityTest.signIn, builds the activity, types a message and presses the send action. A
 * long enough message finishes the screen with a confirmation toast and posts the message together
 * with the sender's name and email. An empty or short message only shows a warning toast and posts
 * nothing.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Feedback of at least 20 characters is sent to the school with the user's name and email. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends StandInTest {

    /**
     * Signs in before building so the screen is set up for user 201. Pressing action_update is
     * called directly and returns at once, so each caller decides whether to wait for the network.
     */
    private static FeedBackActivity sent(String message) {
        SettingActivityTest.signIn(201, "user");
        FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etMessage)).setText(message);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        return a;
    }

    @Test
    public void feedbackIsSentWithTheUsersNameAndEmail() throws Exception {
        FeedBackActivity a = sent("The new timetable screen is very helpful");
        // Sending runs in the background, and the screen finishing is the sign that the post is
        // done, so the stored entry is read only after it.
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.got_it_we_will_review_and_act_on_your_comments), ShadowToast.getTextOfLatestToast());
        JsonObject stored = backend.get("/api/contactus").getAsJsonObject();
        assertEquals("The new timetable screen is very helpful", stored.get("message").getAsString());
        assertEquals("Ravi Parent", stored.get("name").getAsString());
        assertEquals("parent@school.test", stored.get("email").getAsString());
    }

    @Test
    public void emptyAndShortFeedbackIsNotSent() {
        FeedBackActivity a = sent("");
        // The empty message is checked through its own toast before the second call shows a new
        // toast that replaces it.
        assertEquals(a.getString(R.string.please_enter_your_feedback), ShadowToast.getTextOfLatestToast());
        a = sent("Too short");
        assertEquals(a.getString(R.string.message_is_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Null means the backend got no post at all, for either the empty or the short message.
        assertNull(backend.get("/api/contactus"));
    }
}
