/*
 * Tests the lock on a proctored quiz when the student leaves it and comes back. open(), which the
 * camera test also uses, signs in user 201 with a child and builds the quiz from the same extras
 * the quiz list passes. It then waits until the submit button shows. leftFor pauses the quiz,
 * advances the main looper's clock by the given Duration, resumes and idles so that posted work
 * runs. The code dialog is found by its fragment tag and disappears once a code is accepted.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A proctored quiz that the student leaves for more than five seconds locks: the lock is posted and the quiz goes on
 * only after the teacher's code (a wrong one is refused); back sooner, it goes on at once.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireActivityResumeTest extends StandInTest {

    /** Opens the quiz as the parent's quiz list does (after its rules), proctored or not. */
    static ActivityController<QuestionnaireActivity> open(boolean proctored) throws InterruptedException {
        Family.signedIn(201, "user", Family.MIRA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionnaireActivity.class)
                .putExtra("id", 405L).putExtra("childId", 301L).putExtra("isProctoring", proctored).putExtra("lockQuiz", "")
                .putExtra("questionnaireTitle", "Proctored numbers quiz");
        ActivityController<QuestionnaireActivity> quiz = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup();
        // The submit button turning visible is taken as the point where the quiz takes answers.
        waitFor(() -> quiz.get().findViewById(R.id.submitButton).getVisibility() == View.VISIBLE);
        return quiz;
    }

    /** Opens the proctored quiz, then leaves it for a while. */
    private static ActivityController<QuestionnaireActivity> leftFor(Duration away) throws InterruptedException {
        ActivityController<QuestionnaireActivity> quiz = open(true);
        quiz.pause();
        // idleFor moves the looper clock forward, so time away is simulated without sleeping. Six
        // seconds passes the five-second limit and three does not.
        shadowOf(Looper.getMainLooper()).idleFor(away);
        quiz.resume();
        // Idling after resume runs the work that resume posted, such as showing the code dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return quiz;
    }

    private static Fragment codeDialog(QuestionnaireActivity a) {
        // Returns null once the dialog has been dismissed, which the wait for an accepted code
        // relies on.
        return a.getSupportFragmentManager().findFragmentByTag("ResumeQuestionnaireFragment");
    }

    private static void enter(View dialog, String code) {
        ((EditText) dialog.findViewById(R.id.codeEditText)).setText(code);
        dialog.findViewById(R.id.unlockButton).performClick();
    }

    @Test
    public void theQuizGoesOnAfterTheTeachersCode() throws Exception {
        QuestionnaireActivity a = leftFor(Duration.ofSeconds(6)).get();
        View dialog = codeDialog(a).getView();
        // The screenlocked entry appears on the backend once the lock has been posted.
        waitFor(() -> backend.get("/api/questionnaires/405/screenlocked") != null);
        enter(dialog, "1111");
        // A refused code shows the wrong-code toast, clears the field and keeps the dialog open.
        waitFor(() -> "Sorry. Wrong code.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((EditText) dialog.findViewById(R.id.codeEditText)).getText().toString());
        assertNotNull(codeDialog(a));
        enter(dialog, "2468");
        // The expected code dismisses the dialog and the quiz goes on.
        waitFor(() -> codeDialog(a) == null);
    }

    @Test
    public void backWithinFiveSecondsTheQuizGoesOn() throws Exception {
        QuestionnaireActivity a = leftFor(Duration.ofSeconds(3)).get();
        // After three seconds away no dialog is shown and no lock is posted.
        assertNull(codeDialog(a));
        assertNull(backend.get("/api/questionnaires/405/screenlocked"));
    }
}
