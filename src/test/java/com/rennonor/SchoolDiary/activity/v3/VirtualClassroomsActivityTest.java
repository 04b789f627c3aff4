/*
 * Exercises the virtual classrooms screen for a signed-in parent whose classrooms and subjects
 * come from the server. A test opens the screen and waits for its two classrooms. Tapping the
 * first classroom shows a subjects dialog, found by its fragment tag. Tapping a subject closes the
 * dialog and then opens a meeting, shows a toast, or starts nothing. Intents are read past the
 * permission requests the screen makes. The layout helper measures a list before a holder is taken
 * from it, because Robolectric creates no holders without a layout pass.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A parent's virtual classrooms come from the server; a tapped classroom asks which subject to join and the chosen
 * subject's meeting opens. A subject the server can't open shows its message; a Meet classroom asks for a Google
 * account first; a failed load shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class VirtualClassroomsActivityTest extends StandInTest {

    /**
     * Signing in must come before the activity is built, because the classroom list is requested
     * during setup().
     */
    private static VirtualClassroomsActivity open() {
        Family.signedIn(201, "user", Family.MIRA);
        return Robolectric.buildActivity(VirtualClassroomsActivity.class).setup().get();
    }

    private static View row(RecyclerView list, int position) {
        // Measuring and laying out with fixed bounds makes the RecyclerView bind its holders;
        // without this, findViewHolderForAdapterPosition returns null. The same helper serves both
        // the classroom list and the dialog's subject list.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the first classroom and returns its subject dialog's view once the subjects are listed. */
    private static View subjectsOfFirstClassroom(VirtualClassroomsActivity a) throws InterruptedException {
        RecyclerView classrooms = a.findViewById(R.id.vcsRecyclerView);
        waitFor(() -> classrooms.getAdapter().getItemCount() == 2);
        row(classrooms, 0).performClick();
        // Idling the main looper runs the dialog's pending fragment transaction, so the dialog can
        // be found by its tag and its view exists.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = dialog(a).getView();
        // The subjects load after the dialog is shown; the list is made VISIBLE only once they
        // have arrived.
        waitFor(() -> dialog.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        return dialog;
    }

    /** The next intent the screen started, past the permission request that every screen makes. */
    private static Intent started(VirtualClassroomsActivity a) {
        Intent next;
        do {
            // Robolectric records a permission request as a started activity with the
            // REQUEST_PERMISSIONS action. Such intents are skipped, and null is returned once
            // nothing else was started.
            next = shadowOf(a).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    private static DialogFragment dialog(VirtualClassroomsActivity a) {
        // The fragment is looked up by the tag it is shown with; this returns null before the
        // dialog is shown and after it is dismissed, which the tests use as the signal that a
        // subject was handled.
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("VirtualClassroomSubjectsDialog");
    }

    @Test
    public void theChosenSubjectsMeetingOpens() throws Exception {
        VirtualClassroomsActivity a = open();
        View dialog = subjectsOfFirstClassroom(a);
        assertEquals("Available classrooms", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Position 1 of the subject list is the subject whose meeting opens; position 0 is the one
        // the server refuses, used in the next test.
        View science = row(dialog.findViewById(R.id.list), 1);
        assertEquals("Science", ((TextView) science.findViewById(R.id.tvSubjectName)).getText().toString());
        science.performClick();
        waitFor(() -> dialog(a) == null);
        Intent meeting = started(a);
        // The meeting is opened as an ACTION_VIEW intent on the URL the server gave for the
        // subject, including its fragment part.
        assertEquals(Intent.ACTION_VIEW, meeting.getAction());
        assertEquals("https://meet.school.example/grade-1a/science#lobby", meeting.getDataString());
        assertNull(dialog(a));
        // the dialog's cancel button comes due after it is gone
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void aSubjectTheServerCantOpenShowsItsMessage() throws Exception {
        VirtualClassroomsActivity a = open();
        row(subjectsOfFirstClassroom(a).findViewById(R.id.list), 0).performClick();
        waitFor(() -> dialog(a) == null);
        assertEquals("Maths has not started yet", ShadowToast.getTextOfLatestToast());
        // When the server refuses the subject, only the toast appears and no meeting intent is
        // started.
        assertNull(started(a));
    }

    @Test
    public void aMeetClassroomAsksForAGoogleAccountFirst() throws Exception {
        VirtualClassroomsActivity a = open();
        RecyclerView classrooms = a.findViewById(R.id.vcsRecyclerView);
        waitFor(() -> classrooms.getAdapter().getItemCount() == 2);
        // The second classroom is of the Meet kind, so the tap skips the subjects dialog and
        // starts the Google account request instead.
        row(classrooms, 1).performClick();
        assertNull(dialog(a));
        // The account request is started for a result; 152 is the request code the test expects.
        assertEquals(152, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void failedLoadShowsTheEmptyState() throws Exception {
        // With the backend stopped, the classroom load fails and the screen is expected to switch
        // to its empty state.
        backend.stop();
        VirtualClassroomsActivity a = open();
        TextView error = a.findViewById(R.id.errorText);
        // The empty layout and the error text may be set at different moments, so the wait needs
        // both before the text is compared.
        waitFor(() -> a.findViewById(R.id.noVcLayout).getVisibility() == View.VISIBLE && error.getText().length() > 0);
        assertEquals("Some error occurred. Please try again later.", error.getText().toString());
    }
}
