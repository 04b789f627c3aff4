/*
 * Exercises the summary screen for the observation being written. Before each test, a teacher is
 * signed in, the session entry is set from JSON, and the application's temporary headers carry the
 * ratings as button flags. The activity should sum these up, and its update action should post one
 * observation body. That body is expected to have ratings taken from the flags, attachments
 * wrapped as media and done next steps as tracked entries, after which the screen finishes toward
 * the outstanding list. It also covers a failed post, and the edit path through the create screen
 * into effective learning.
 */
package com.rennonor.SchoolDiary.activity.observation;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

/**
 * Publishing the observation written in this session (AppRennonor.eyfsEntry, its ratings in the session's headers):
 * the screen sums it up, and "update" posts it to the server, which keeps it; then the child's outstanding
 * observations follow. "Edit" goes back to writing it.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishEYFSActivityTest extends StandInTest {
    private static final Gson GSON = new Gson();
    /** A one-pixel PNG, as a photo's stream. */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    @Before
    public void written() {
        Family.signedIn(101, "teacher", Family.MIRA);
        // contributesList is static and one test fills it, so it is cleared here to keep that list
        // from leaking into the other tests.
        AppRennonor.contributesList = null;
        // One empty attachment object, which the default test expects to show no image.
        written("[{}]");
    }

    /** Mira's observation with these attachments; the school's headers with listening rated amber, engagement green. */
    private static void written(String attachments) {
        // entryId -1 marks an unsaved entry and goes out as 0. Field 1 is flagged green, field 11
        // amber, and field 2 carries no flag, so only fields 1 and 11 count as rated.
        AppRennonor.eyfsEntry = GSON.fromJson("{\"entryId\":-1,\"childId\":301,\"date\":\"2026-12-18T10:00:00\",\"description\":\"Counted to ten\","
                + "\"nextStep\":\"Count to twenty\",\"trackNextStep\":true,\"attachments\":" + attachments + "}", EYFSEntry.class);
        ((AppRennonor) RuntimeEnvironment.getApplication()).headersTemp = GSON.fromJson("{\"effectiveLearningHeaders\":["
                + "{\"fields\":[{\"id\":1,\"text\":\"Finding out and exploring\",\"heading\":\"Playing and exploring – engagement\",\"buttonGreen\":true},"
                + "{\"id\":2,\"text\":\"Being willing to have a go\",\"heading\":\"Playing and exploring – engagement\"}]}],"
                + "\"learningOutcomeHeaders\":[{\"fieldsGroup\":[{\"text\":\"Communication and language\",\"fields\":["
                + "{\"id\":11,\"text\":\"Listening and attention\",\"heading\":\"C&L:Listening and attention\",\"buttonAmber\":true}]}]}]}", ObservationHeader.class);
    }

    private static String text(PublishEYFSActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private JsonObject posted() throws InterruptedException {
        // Polls until exactly one body has been posted to the observations path, then returns that
        // body as an object.
        waitFor(() -> backend.get("/api/observations").getAsJsonArray().size() == 1);
        return backend.get("/api/observations").getAsJsonArray().get(0).getAsJsonObject();
    }

    @Test
    public void aWrittenObservationIsPublished() throws Exception {
        PublishEYFSActivity a = Robolectric.buildActivity(PublishEYFSActivity.class).setup().get();
        // The single attachment has no image path or stream, so the photo area stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.relativeImageView).getVisibility());
        assertEquals("Counted to ten", text(a, com.rennonor.R.id.descriptionText));
        // Only field 11 carries a rating flag among the outcomes, and only field 1 among the
        // effective fields, so each count is 1; unflagged field 2 is left out.
        assertEquals("1 Learning outcomes selected", text(a, R.id.loText));
        assertEquals("1 Effective learning selected", text(a, R.id.elText));
        // The heading's part after the dash comes back capitalised, and each listed heading ends
        // with a newline.
        assertEquals("Playing and exploring – Engagement\n", text(a, R.id.subHeading2));

        shadowOf(a).clickMenuItem(R.id.action_update);
        JsonObject entry = posted();
        assertEquals("Counted to ten", entry.get("description").getAsString());
        assertEquals(301, entry.get("childId").getAsLong());
        // The -1 of an unsaved entry is sent as 0.
        assertEquals(0, entry.get("entryId").getAsLong());
        assertTrue(entry.get("trackNextStep").getAsBoolean());
        // The amber flag on field 11 becomes rating "amber"; likewise the green flag on field 1
        // becomes "green" below, and field 2 is absent because it had no flag.
        assertEquals("{\"fieldId\":11,\"rating\":\"amber\"}", entry.getAsJsonArray("learningOutcomeFields").get(0).toString());
        assertEquals("[{\"fieldId\":1,\"rating\":\"green\"}]", entry.getAsJsonArray("effectiveLearningFields").toString());

        // The post completes asynchronously, so the test waits for the activity to finish before
        // checking the toast and the next screen.
        waitFor(() -> a.isFinishing());
        assertEquals(a.getString(R.string.observation_saved_successfully), ShadowToast.getTextOfLatestToast());
        Intent next = Family.nextScreen(a);
        assertEquals(PendingOutstandingObservationActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A photo taken on the device shows above and goes as its stream; observations whose next steps were done go as tracked entries. */
    @Test
    public void photosAndDoneNextStepsGoWithIt() throws Exception {
        // A real file is written so that the attachment's imagePath points at an image that exists
        // on disk.
        File picture = File.createTempFile("tower", ".png");
        Files.write(picture.toPath(), Base64.getDecoder().decode(PHOTO));
        written("[{\"fileName\":\"tower.png\",\"mimeType\":\"image/png\",\"stream\":\"" + PHOTO + "\",\"imagePath\":\"" + picture + "\"}]");
        // Only entryId and completed are set, and the posted tracked entry is expected to contain
        // just those two.
        EYFSEntry done = GSON.fromJson("{\"entryId\":602,\"completed\":true}", EYFSEntry.class);
        AppRennonor.contributesList = Collections.singletonList(done);
        PublishEYFSActivity a = Robolectric.buildActivity(PublishEYFSActivity.class).setup().get();
        // With an image path present, the photo area is shown, unlike the default case.
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativeImageView).getVisibility());

        shadowOf(a).clickMenuItem(R.id.action_update);
        JsonObject entry = posted();
        // Each posted attachment wraps its file name and stream inside a media object.
        JsonObject media = entry.getAsJsonArray("attachments").get(0).getAsJsonObject().getAsJsonObject("media");
        assertEquals("tower.png", media.get("fileName").getAsString());
        assertEquals(PHOTO, media.get("stream").getAsString());
        assertEquals("[{\"entryId\":602,\"completed\":true}]", entry.getAsJsonArray("trackedEntries").toString());
    }

    @Test
    public void anUnreachableServerKeepsTheScreen() throws Exception {
        PublishEYFSActivity a = Robolectric.buildActivity(PublishEYFSActivity.class).setup().get();
        // The backend is stopped after setup, so the screen opens normally and only the update
        // post fails.
        backend.stop();
        shadowOf(a).clickMenuItem(R.id.action_update);
        waitFor(() -> a.getString(R.string.please_check_network_connection).equals(ShadowToast.getTextOfLatestToast()));
        // On failure the screen stays open and the progress view is hidden again, so the user can
        // retry.
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.findViewById(com.rennonor.R.id.progressView).getVisibility());
    }

    /** Edit goes back to writing: a description is needed, then the changes go into the observation and on to its characteristics. */
    @Test
    public void editingRewritesTheObservation() throws Exception {
        PublishEYFSActivity a = Robolectric.buildActivity(PublishEYFSActivity.class).setup().get();
        // Edit starts the create screen with the current entry rather than changing anything here.
        a.findViewById(R.id.btnEdit).performClick();
        Intent edit = Family.nextScreen(a);
        assertEquals(CreateEYFSActivity.class.getName(), edit.getComponent().getClassName());
        CreateEYFSActivity create = Robolectric.buildActivity(CreateEYFSActivity.class, edit).setup().get();
        EditText description = create.findViewById(R.id.descriptionEditText);
        // The create screen is prefilled from the session entry.
        assertEquals("Counted to ten", description.getText().toString());

        // A single space counts as no description, so whitespace is trimmed before the check.
        description.setText(" ");
        shadowOf(create).clickMenuItem(R.id.action_forword);
        assertEquals(create.getString(R.string.please_enter_description), ShadowToast.getTextOfLatestToast());
        // A missing description blocks moving forward, so no screen is started.
        assertNull(Family.nextScreen(create));

        description.setText("Counted to twelve");
        ((EditText) create.findViewById(R.id.nextStepEditText)).setText("Count to fifteen");
        ((CheckBox) create.findViewById(R.id.trackNextStepCheckBox)).setChecked(false);
        // Moving forward writes all three edits back into the session entry and then opens the
        // effective learning screen.
        shadowOf(create).clickMenuItem(R.id.action_forword);
        assertEquals(SelectEffectiveLearningActivity.class.getName(), Family.nextScreen(create).getComponent().getClassName());
        assertEquals("Counted to twelve", AppRennonor.eyfsEntry.getDescription());
        assertEquals("Count to fifteen", AppRennonor.eyfsEntry.getNextStep());
        assertFalse(AppRennonor.eyfsEntry.isTrackNextStep());
    }
}
