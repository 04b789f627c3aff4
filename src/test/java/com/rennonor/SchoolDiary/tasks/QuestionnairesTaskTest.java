/*
 * Runs each QuestionnairesTask suspend call to completion through the base class's blocking
 * helper, against the local backend that StandInTest starts before every test. The results are
 * then unwrapped and compared with what the backend holds. JUnit runs the superclass @Before
 * first, so the server property is already set when start builds the task on the application's
 * Retrofit. Writes are checked by reading back the JSON the backend keeps under the request's
 * path. The last test stops the backend first, so every request fails to connect.
 */
package com.rennonor.SchoolDiary.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.pojo.QuestionnairePayload;
import com.rennonor.SchoolDiary.services.NullableResult;
import com.rennonor.SchoolDiary.services.Result;
import com.rennonor.SchoolDiary.services.models.QuestionOptionEntryRequest;
import com.rennonor.SchoolDiary.services.models.QuestionnaireEntryRequest;
import com.rennonor.SchoolDiary.services.models.QuestionnaireResponse;
import com.rennonor.SchoolDiary.services.models.QuestionnairesResponse;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's QuestionnairesTask against the stand-in: a type's questionnaires, a child's and one of them; an answer
 * and a new questionnaire are stored; a locked quiz's lock is posted and its code checked (a code the server doesn't
 * know is an error); nothing from a server that can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnairesTaskTest extends StandInTest {
    private QuestionnairesTask task;

    @Before
    public void start() {
        task = new QuestionnairesTask(RuntimeEnvironment.getApplication(), retrofit());
    }

    /**
     * Unwraps either result kind: a Result.Ok is read as such, and anything else is cast to
     * NullableResult.Ok. An Error or Exception result therefore fails the test with a
     * ClassCastException, not an assertion message.
     */
    private static Object value(Object result) {
        return result instanceof Result.Ok ? ((Result.Ok<?>) result).getValue() : ((NullableResult.Ok<?>) result).getValue();
    }

    @Test
    public void questionnairesOfATypeAChildAndOne() throws Exception {
        // getQuestionnaires answers a bare ArrayList, not a response wrapper; the test expects two
        // questionnaires of type Survey for user 101.
        assertEquals(2, ((ArrayList<?>) value(blocking(c -> task.getQuestionnaires(101L, "Survey", c)))).size());
        // The child call answers a QuestionnairesResponse wrapper, unlike the plain list above, so
        // its first title is reached through getQuestionnaires.
        QuestionnairesResponse quizzes = (QuestionnairesResponse) value(blocking(c -> task.getQuestionnairesForChild(201L, "Quiz", 301L, false, c)));
        assertEquals("Numbers quiz", quizzes.getQuestionnaires().get(0).getTitle());
        // Questionnaire 405 for child 301 is the same quiz the lock test posts and checks, and it
        // is expected to be proctored.
        QuestionnaireResponse quiz = (QuestionnaireResponse) value(blocking(c -> task.getQuestionnaire(201L, 405L, 301L, c)));
        assertTrue(quiz.isProctoring());
    }

    @Test
    public void answersAndNewQuestionnairesAreStored() throws Exception {
        // An answer by child 301 to questionnaire 404 with a single option whose value is "12";
        // the remaining option fields are left null.
        QuestionnaireEntryRequest entry = new QuestionnaireEntryRequest(404L, 301L,
                new ArrayList<>(Collections.singletonList(new QuestionOptionEntryRequest(4041L, "12", null, null, null))), false);
        assertTrue(blocking(c -> task.postQuestionnaireEntryRequest(201L, entry, c)) instanceof NullableResult.Ok);
        // Reading back the body the backend kept for the entries path checks the JSON field names
        // the task serialized, not only that the call succeeded.
        JsonObject stored = backend.get("/api/questionnaires/entries").getAsJsonObject();
        assertEquals(404, stored.get("questionnaireId").getAsInt());
        // The option text sits at values[0].value, which shows the nested option list was
        // serialized along with the entry.
        assertEquals("12", stored.getAsJsonArray("values").get(0).getAsJsonObject().get("value").getAsString());

        QuestionnairePayload payload = new QuestionnairePayload();
        payload.setTitle("Spelling quiz");
        payload.setType("Quiz");
        assertTrue(blocking(c -> task.postQuestionnairePayload(101L, payload, c)) instanceof NullableResult.Ok);
        // The new quiz is expected as the last element of the backend's quiz list, after those it
        // already held.
        JsonArray quizzes = backend.get("/api/questionnaires?type=quiz").getAsJsonArray();
        assertEquals("Spelling quiz", quizzes.get(quizzes.size() - 1).getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void aLockedQuizIsPostedAndItsCodeChecked() throws Exception {
        // The lock is posted before the resume checks, so they run against a locked quiz with the
        // same child, user and questionnaire ids.
        assertEquals(Boolean.TRUE, value(blocking(c -> task.postScreenLocked(201L, 301L, 405L, c))));
        // Only the code argument changes across these three calls: one value gives TRUE and
        // another FALSE. A code the server rejects gives an Error result rather than an Ok holding
        // false.
        assertEquals(Boolean.TRUE, value(blocking(c -> task.getTimeForResumePage(201L, 301L, 405L, 2468, c))));
        assertEquals(Boolean.FALSE, value(blocking(c -> task.getTimeForResumePage(201L, 301L, 405L, 1111, c))));
        assertTrue(blocking(c -> task.getTimeForResumePage(201L, 301L, 405L, 9999, c)) instanceof NullableResult.Error);
    }

    @Test
    public void unreachableServerGivesNothing() throws Exception {
        // Stopping the backend here makes each request fail to connect; stopBackend in @After then
        // calls stop a second time.
        backend.stop();
        // A connection failure comes back as the Exception variant of each result type, not as
        // Error, which only a reachable server's refusal produces.
        assertTrue(blocking(c -> task.getQuestionnaire(201L, 405L, 301L, c)) instanceof Result.Exception);
        assertTrue(blocking(c -> task.postScreenLocked(201L, 301L, 405L, c)) instanceof NullableResult.Exception);
    }
}
