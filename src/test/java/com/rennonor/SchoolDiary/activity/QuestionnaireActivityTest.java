/*
 * Robolectric tests that open a questionnaire screen by id for a signed-in parent and then inspect
 * its question list through the adapter's view types. The open helper builds the intent and waits
 * until the submit button shows, which the tests take as the point where the questions have
 * loaded. The kinds helper maps each row's view type back to a QuestionListItemType name, so a
 * whole list can be compared as one string. The sketch and quiz tests drive touch events, a dialog
 * and the main looper's clock, then read the body the backend recorded for the questionnaire
 * entries path.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.QuestionListItemType;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A listed questionnaire opens with its questions from the school, each in the form of its kind: the survey's choice
 * and text, the approval's sketch over an image (drawn and sent as its answer, shown again when it opens again), the quiz's questions one at a time under a timer (the answers sent when
 * the last one's time is up).
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityTest extends StandInTest {

    /**
     * The parent is signed in before the activity is built, and the intent carries the
     * questionnaire id, child 301 and proctoring off. Waiting for the submit button keeps later
     * assertions from reading a list that has not been filled yet.
     */
    private static QuestionnaireActivity open(long id) throws InterruptedException {
        Family.signedIn(201, "user", Family.MIRA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class)
                .putExtra("id", id).putExtra("childId", 301L).putExtra("isProctoring", false).putExtra("lockQuiz", "");
        QuestionnaireActivity a = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
        waitFor(() -> a.findViewById(R.id.submitButton).getVisibility() == View.VISIBLE);
        return a;
    }

    /** The kinds of the shown rows, in order. */
    private static String kinds(QuestionnaireActivity a) {
        // Each view type is used as an ordinal of QuestionListItemType, so values()[type] turns it
        // back into a name; a type outside the enum's range would throw
        // ArrayIndexOutOfBoundsException.
        RecyclerView.Adapter<?> rows = ((RecyclerView) a.findViewById(R.id.questionsRecyclerView)).getAdapter();
        StringBuilder kinds = new StringBuilder();
        for (int i = 0; i < rows.getItemCount(); i++) kinds.append(QuestionListItemType.values()[rows.getItemViewType(i)]).append(' ');
        // Every name gets a trailing space, and trim removes the last one, so an empty adapter
        // gives an empty string.
        return kinds.toString().trim();
    }

    @Test
    public void aSurveyAndAnApprovalShowTheirQuestions() throws Exception {
        // Questionnaire 401 is expected to show a title, a question with two single-choice
        // options, and a question with a text field; 403 ends with two canvas rows instead of the
        // text question.
        assertEquals("TITLE QUESTION SINGLE_OPTION SINGLE_OPTION QUESTION TEXT_OPTION", kinds(open(401)));
        assertEquals("TITLE QUESTION SINGLE_OPTION SINGLE_OPTION CANVAS CANVAS", kinds(open(403)));
    }

    @Test
    public void aSketchOverTheApprovalsPictureIsSentAsItsAnswer() throws Exception {
        QuestionnaireActivity a = open(403);
        RecyclerView rows = a.findViewById(R.id.questionsRecyclerView);
        // Row 4 is the first CANVAS row of questionnaire 403's layout. Scrolling and then idling
        // the main looper lets the RecyclerView bind that row, so findViewHolderForAdapterPosition
        // does not return null.
        rows.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        View picture = rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, picture.getVisibility());
        picture.performClick();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        View pad = board.findViewById(R.id.drawView);
        // These three events draw one stroke from (10,10) to (50,60); the expected SVG path below
        // holds the end point twice, once for the move and once for the release.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 60, 0));
        // The positive button closes the drawing board, after which the row is expected to show
        // the sketch as a PictureDrawable in imageSvg.
        board.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView sketch = rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.imageSvg);
        assertEquals(View.VISIBLE, sketch.getVisibility());
        assertTrue(sketch.getDrawable() instanceof PictureDrawable);

        a.findViewById(R.id.submitButton).performClick();
        waitFor(a::isFinishing);
        // Takes the first value of the body the backend received for the entries path; it must
        // carry the canvas row's option id and the SVG markup as its text.
        JsonObject answer = backend.get("/api/questionnaires/entries").getAsJsonObject().getAsJsonArray("values").get(0).getAsJsonObject();
        assertEquals(40321, answer.get("optionId").getAsLong());
        // Passing the value as the message prints the whole SVG when the pattern does not match.
        assertTrue(answer.get("value").getAsString(), answer.get("value").getAsString().matches("<svg .*<path d=\"M10.0,10.0L50.0,60.0L50.0,60.0\".*</svg>"));

        // opened again, it shows the sketch sent and takes no second answer
        Intent again = new Intent(a.getIntent());
        // A second activity built from a copy of the first intent opens the same questionnaire. It
        // waits for all 6 rows instead of using open(), because open() waits for a submit button
        // that must stay hidden once an answer has been sent.
        QuestionnaireActivity b = Robolectric.buildActivity(QuestionnaireActivity.class, again).setup().get();
        RecyclerView shown = b.findViewById(R.id.questionsRecyclerView);
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 6);
        shown.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, shown.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.imageSvg).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.submitButton).getVisibility());
    }

    @Test
    public void aQuizShowsOneQuestionAtATime() throws Exception {
        QuestionnaireActivity a = open(404);
        // The counter reads as current over total, so 1 / 2 is the first of two questions, and
        // only that question's rows are in the list.
        assertEquals("1 / 2", ((TextView) a.findViewById(R.id.questionNumberText)).getText().toString());
        // endsWith allows rows ahead of the first question, while the second page below is
        // compared whole.
        assertTrue(kinds(a), kinds(a).endsWith("QUESTION SINGLE_OPTION SINGLE_OPTION"));
        a.findViewById(R.id.nextButton).performClick();
        assertEquals("2 / 2", ((TextView) a.findViewById(R.id.questionNumberText)).getText().toString());
        assertEquals("QUESTION MULTIPLE_OPTION MULTIPLE_OPTION MULTIPLE_OPTION", kinds(a));
        assertEquals(View.GONE, a.findViewById(R.id.nextButton).getVisibility());
    }

    @Test
    public void aQuizIsSubmittedWithItsAnswerWhenTheLastQuestionsTimeRunsOut() throws Exception {
        QuestionnaireActivity a = open(404);
        RecyclerView rows = a.findViewById(R.id.questionsRecyclerView);
        // Clicks the option view inside row 1 to give the first question an answer before any time
        // passes.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.option).performClick();
        // The looper's clock is moved 31 seconds, past the first question's time, as the next
        // assertion expects the quiz to be on question 2 without a click on next; a second 31
        // seconds runs out the last question and starts the submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("2 / 2", ((TextView) a.findViewById(R.id.questionNumberText)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(a::isFinishing);
        JsonObject entry = backend.get("/api/questionnaires/entries").getAsJsonObject();
        assertEquals(404, entry.get("questionnaireId").getAsLong());
        // Only the choice made on question one is checked, as the first value of the sent entry.
        assertEquals(40411, entry.getAsJsonArray("values").get(0).getAsJsonObject().get("optionId").getAsLong());
    }
}
