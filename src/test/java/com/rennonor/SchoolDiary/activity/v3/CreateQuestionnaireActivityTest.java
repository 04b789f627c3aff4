/*
 * The first test opens the survey editor from intent extras, checks that saving without questions
 * is refused, and adds a question on the question screen while the editor is paused. It then saves
 * and reads the survey back from the backend's list. The other tests set a time-zone offset, open
 * the survey list, tap edit on its first row and read the edit sheet that opens. The last of them
 * goes from the sheet through grade selection into the editor, saves, and checks the new title in
 * both the single survey and the list.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.QuestionnairesActivity;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Staff write a survey for the chosen grades: a question added on its own screen goes with it, and the school lists it;
 * a listed one opens for editing with its dates, grades and questions, and is written back. */
@RunWith(RobolectricTestRunner.class)
public class CreateQuestionnaireActivityTest extends StandInTest {

    @Test
    public void aSurveyWithAnAddedQuestionIsPostedForTheGradesAndListed() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Family.signedIn(101, "teacher");
        // The start date goes in as an empty string and the end as an ISO timestamp. The grade ids
        // go as a serializable list holding only 11, which comes back as gradeIds [11] at the end.
        Intent intent = new Intent(c, CreateQuestionnaireActivity.class).putExtra(c.getString(R.string.type), "Survey")
                .putExtra("questionnaireTitle", "Bus feedback").putExtra("questionnaireValidityFrom", "")
                .putExtra("questionnaireValidity", "2026-12-31T10:00:00.000Z")
                .putExtra("grade_details", new ArrayList<>(Collections.singletonList(11L)));
        // The controller is kept so the editor can later be paused and resumed around the question
        // screen.
        ActivityController<CreateQuestionnaireActivity> screen = Robolectric.buildActivity(CreateQuestionnaireActivity.class, intent).setup();
        CreateQuestionnaireActivity a = screen.get();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        // With no questions yet, saving only shows the enter-question toast; the screen does not
        // finish.
        assertEquals(c.getString(R.string.enter_question), ShadowToast.getTextOfLatestToast());

        // These two taps lead the editor to start the question screen, whose intent is read after
        // the pause.
        a.findViewById(R.id.createQuestion).performClick();
        a.findViewById(R.id.fabText).performClick();
        // Pausing mirrors the editor going to the background while the question screen is in
        // front, so the resume below can reload what was saved.
        screen.pause();
        CreateMcqsActivity question = Robolectric.buildActivity(CreateMcqsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((EditText) question.findViewById(R.id.imageQuestionEdt)).setText("How was the bus?");
        // The question screen is saved through its own save menu item, the same id the editor
        // uses.
        question.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        // The question reaches the editor through the per-user preferences for user 101; the wait
        // holds until that store's question list is set.
        waitFor(() -> UserPreferenceManager.Companion.forUser(101, c).getQuestionList() != null);
        // After the resume the editor shows the stored question, so its list has exactly one row.
        screen.resume();
        assertEquals(1, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        waitFor(a::isFinishing);
        JsonArray surveys = backend.get("/api/questionnaires?type=survey").getAsJsonArray();
        // Takes the last survey in the list, so it relies on a new survey being appended at the
        // end.
        JsonObject posted = surveys.get(surveys.size() - 1).getAsJsonObject();
        assertEquals("Bus feedback", posted.get("title").getAsString());
        // A JsonArray's toString prints the ids without spaces, so a single grade 11 reads as
        // [11].
        assertEquals("[11]", posted.get("gradeIds").toString());
        assertEquals("How was the bus?", posted.getAsJsonArray("questions").get(0).getAsJsonObject().get("text").getAsString());
    }

    /** The teacher, with this time-zone offset, taps edit on the first listed survey; returns the list with its edit sheet open. */
    private static QuestionnairesActivity editingTheFirstListedSurvey(Context c, int timeZoneOffset) throws Exception {
        Family.signedIn(101, "teacher");
        // The offset is written to the user's preferences before the list opens; the tests use 0
        // and 330.
        UserPreferenceManager.Companion.forUser(101, c).setTimeZoneOffset(timeZoneOffset);
        Intent list = new Intent(c, QuestionnairesActivity.class).putExtra(c.getString(R.string.type), "Survey");
        QuestionnairesActivity surveys = Robolectric.buildActivity(QuestionnairesActivity.class, list).setup().get();
        RecyclerView rows = surveys.findViewById(R.id.questionnairesRecyclerView);
        // Counts laid-out child views rather than adapter items, so that row 0 exists as a view to
        // tap.
        waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.editBtn).performClick();
        // Idling the main looper commits the edit sheet's fragment transaction before the sheet is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return surveys;
    }

    /**
     * Takes the sheet as the second fragment in the list's manager; if the list added another
     * fragment first, this index would point elsewhere.
     */
    private static View editSheet(QuestionnairesActivity surveys) {
        return ((DialogFragment) surveys.getSupportFragmentManager().getFragments().get(1)).getView();
    }

    @Test
    public void aListedSurveyOpensForEditingWithItsDatesAtTheDefaultTimeZoneOffsetOfZero() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        View sheet = editSheet(editingTheFirstListedSurvey(c, 0));
        String till = ((TextView) sheet.findViewById(R.id.textValidTill)).getText().toString();
        // With offset zero the till field must still show the stored year, and the from field must
        // be filled rather than left on the select-a-date placeholder.
        assertTrue(till, till.contains("2099"));
        assertNotEquals(c.getString(R.string.select_a_date), ((TextView) sheet.findViewById(R.id.textValidFrom)).getText().toString());
    }

    @Test
    public void aListedSurveyOpensForEditingWithItsDatesAndQuestionsAndIsWrittenBack() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        QuestionnairesActivity surveys = editingTheFirstListedSurvey(c, 330);
        View sheet = editSheet(surveys);
        // With offset 330 the till field must also be filled rather than showing the placeholder.
        assertNotEquals(c.getString(R.string.select_a_date), ((TextView) sheet.findViewById(R.id.textValidTill)).getText().toString());
        ((EditText) sheet.findViewById(R.id.questionnaireTitle)).setText("Sports day feedback 2026");
        // Saving the sheet starts grade selection with the survey's grades already chosen.
        sheet.findViewById(R.id.saveButton).performClick();

        SelectGradesActivity grades = Robolectric.buildActivity(SelectGradesActivity.class, shadowOf(surveys).getNextStartedActivity()).setup().get();
        // The next action starts the editor, and its grade_details extra must still be the single
        // grade 11.
        grades.onOptionsItemSelected(new RoboMenuItem(R.id.action_next_button));
        Intent edit = shadowOf(grades).getNextStartedActivity();
        assertEquals("[11]", edit.getSerializableExtra("grade_details").toString());
        CreateQuestionnaireActivity a = Robolectric.buildActivity(CreateQuestionnaireActivity.class, edit).setup().get();
        // The editor loads the survey's questions in the background, so the wait holds until two
        // rows are shown.
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        waitFor(a::isFinishing);
        // The new title must be written back to the survey itself, id 401, and show as the first
        // entry in the survey list.
        assertEquals("Sports day feedback 2026", backend.get("/api/questionnaires/401").getAsJsonObject().get("title").getAsString());
        assertEquals("Sports day feedback 2026",
                backend.get("/api/questionnaires?type=survey").getAsJsonArray().get(0).getAsJsonObject().get("title").getAsString());
    }
}
