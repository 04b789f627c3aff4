/*
 * Reads EYFS observation headers and a child's observations through ObservationTask, then posts a
 * new entry and edits it. The answering listener collects raw responses, which are parsed as
 * ObservationHeader and Observations. The add and edit are checked against what the backend holds
 * at the observations path. There should still be one entry after the edit, carrying the edited
 * title.
 */
package com.rennonor.SchoolDiary.async;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.pojo.ObservationHeader;
import com.rennonor.SchoolDiary.pojo.Observations;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** EYFS headers and a child's observations (ObservationTask) from the stand-in; a new observation is posted. */
@RunWith(RobolectricTestRunner.class)
public class ObservationTaskTest extends StandInTest {
    @Test
    public void headersAndTheChildsObservationsArrive() throws Exception {
        new ObservationTask.GetAllHeaders(RuntimeEnvironment.getApplication(), answering, 101L).execute();
        await(1);
        // Waiting for the first answer before starting the second keeps answers in order: index 0
        // holds the headers and index 1 the observations.
        new ObservationTask.GetAllObservationOfChild(RuntimeEnvironment.getApplication(), answering, 301L, 101L).execute();
        await(2);
        ObservationHeader header = new Gson().fromJson(answers.get(0), ObservationHeader.class);
        // The first field's text sits under header, then field group, then fields, the nesting the
        // observation screens read.
        assertEquals("Listening and attention", header.getLearningOutcomeHeaders().get(0).getFieldsGroup().get(0).getFields().get(0).getText());
        Observations observations = new Gson().fromJson(answers.get(1), Observations.class);
        assertEquals("Built a tower", observations.getEntries().get(0).getTitle());
    }

    @Test
    public void aNewObservationIsPostedAndAnEditIsPut() throws Exception {
        // The false flag sends the entry as new; the server assigns it an id.
        new ObservationTask.AddNewEntry(RuntimeEnvironment.getApplication(), answering, "{\"childId\":301,\"title\":\"Painted a sun\"}", false, 101L).execute();
        await(1);
        // The id the server gave the new entry is read back, so the edit below can name it.
        long id = backend.get("/api/observations").getAsJsonArray().get(0).getAsJsonObject().get("id").getAsLong();
        // The true flag sends the body, with its id, as an edit of the existing entry.
        new ObservationTask.AddNewEntry(RuntimeEnvironment.getApplication(), answering, "{\"id\":" + id + ",\"childId\":301,\"title\":\"Painted a red sun\"}", true, 101L).execute();
        await(2);
        // The count stays at 1, so the edit replaced the entry rather than adding a second one.
        assertEquals(1, backend.get("/api/observations").getAsJsonArray().size());
        assertEquals("Painted a red sun", backend.get("/api/observations").getAsJsonArray().get(0).getAsJsonObject().get("title").getAsString());
    }
}
