/*
 * Robolectric tests of the questionnaire list screen, opened by type, Survey or Approval, for a
 * signed-in teacher or parent. Each test sets the logged-in user and role before building the
 * activity, then waits until a given title is visibly rendered, found by the recursive shown
 * helper over the window's decor view. The last test answers an approval end to end. It clicks the
 * listed row, builds the started answering screen from the recorded intent and submits it, then
 * pauses and resumes the list until its first item reports being used, and finally reopens the
 * list as a teacher.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.tabs.TabLayout;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.adapter.QuestionnairesListAdapter;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home tiles' questionnaire lists: a teacher's surveys split into valid and expired, a parent's approvals for one child;
 * one that the child answered is listed as used, which the teacher can no longer edit.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnairesActivityTest extends StandInTest {
    /**
     * Depth-first search for a TextView whose text equals the string (contentEquals compares
     * characters, so spans do not matter). A matching view that is not shown makes only its own
     * branch return false, and the loop goes on to later siblings.
     */
    private static boolean shown(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v.isShown();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shown(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * The user and role are written before the activity is built, so they are in place when it
     * starts. A childId of 0 adds no child extra, which is how the teacher lists are opened. The
     * type extra's key comes from the R.string.type resource.
     */
    private static QuestionnairesActivity open(long userId, String role, String type, long childId) {
        Context c = RuntimeEnvironment.getApplication();
        AppRennonor.setLoggedInUserId(userId);
        UserPreferenceManager.Companion.forUser(userId, c).setUserRole(role);
        Intent i = new Intent(c, QuestionnairesActivity.class).putExtra(c.getString(R.string.type), type);
        if (childId != 0) i.putExtra("childId", childId);
        return Robolectric.buildActivity(QuestionnairesActivity.class, i).setup().get();
    }

    @Test
    public void teacherSeesValidAndExpiredSurveys() throws Exception {
        QuestionnairesActivity a = open(101, "teacher", "Survey", 0);
        View root = a.getWindow().getDecorView();
        waitFor(() -> shown(root, "Sports day feedback"));
        ((TabLayout) a.findViewById(R.id.questionnairesTabLayout)).getTabAt(1).select();
        // The check also waits for the valid survey's title to disappear, so the expired tab must
        // replace the list rather than add to it.
        waitFor(() -> shown(root, "Term 1 feedback") && !shown(root, "Sports day feedback"));

        // turned on the expired tab: the system makes that tab again, and the screen shows the valid surveys anew
        ActivityController<QuestionnairesActivity> turned = Robolectric.buildActivity(QuestionnairesActivity.class, a.getIntent()).setup();
        turned.recreate();
        ((TabLayout) turned.get().findViewById(R.id.questionnairesTabLayout)).getTabAt(1).select();
        turned.recreate();
        // The awaited title is a valid survey, so this passes only if the screen rebuilt after
        // choosing tab 1 lists the valid surveys.
        waitFor(() -> shown(turned.get().getWindow().getDecorView(), "Sports day feedback"));
    }

    @Test
    public void parentSeesApprovalsOfTheChild() throws Exception {
        QuestionnairesActivity a = open(201, "user", "Approval", 301);
        waitFor(() -> shown(a.getWindow().getDecorView(), "Picnic consent"));
    }

    @Test
    public void anApprovalTheChildAnsweredIsUsed() throws Exception {
        Family.signedIn(201, "user", Family.MIRA);
        // This intent uses the literal key type, where open() reads the key from a string
        // resource.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QuestionnairesActivity.class).putExtra("type", "Approval").putExtra("childId", 301L);
        ActivityController<QuestionnairesActivity> list = Robolectric.buildActivity(QuestionnairesActivity.class, i).setup();
        RecyclerView rows = list.get().findViewById(R.id.questionnairesRecyclerView);
        waitFor(() -> shown(list.get().getWindow().getDecorView(), "Picnic consent"));
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric only records started activities, so the answering screen is built by hand
        // from the intent that the row click recorded.
        QuestionnaireActivity answer = Robolectric.buildActivity(QuestionnaireActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();
        waitFor(() -> answer.findViewById(R.id.submitButton).getVisibility() == View.VISIBLE);
        answer.findViewById(R.id.submitButton).performClick();
        waitFor(answer::isFinishing);
        // Pausing and resuming moves the list through onResume. After that, the adapter's first
        // data item is expected to report isUtilized.
        list.pause().resume();
        waitFor(() -> ((QuestionnairesListAdapter) rows.getAdapter()).getDataSource().get(0).isUtilized());

        // open() switches the logged-in user to the teacher. The same approval is listed for the
        // teacher, and no visible view may read Edit.
        QuestionnairesActivity teacher = open(101, "teacher", "Approval", 0);
        waitFor(() -> shown(teacher.getWindow().getDecorView(), "Picnic consent"));
        assertFalse(shown(teacher.getWindow().getDecorView(), "Edit"));
    }
}
