/*
 * Drives the exam-report flow from end to end under Robolectric. A signed-in parent with two
 * children opens the child picker for exam reports, picks one, and the test builds the next screen
 * from the intent the picker started. It checks that child's rendered term rows, clicks a report's
 * button, waits for a PDF viewer intent, and compares the saved file byte for byte with the
 * server's copy. It then confirms the downloads screen lists that file. Last, it picks the other
 * child from the same picker and checks that its list holds a different row.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.v3.MyDownloadsActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.rennonor.SchoolDiary.util.FileUtils;
import com.rennonor.SchoolDiary.util.StorageUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A parent picks a child for exam reports and sees the child's own terms and reports from the server; a report's PDF downloads, opens and is listed among my downloads. */
@RunWith(RobolectricTestRunner.class)
public class ExamReportListActivityTest extends StandInTest {

    /** FileProvider keeps the folders of the first test that used it, for the whole run. */
    @Before
    public void forgetTheProvidersFolders() throws Exception {
        // This runs before each test method, so a download resolves against the folders of this
        // run.
        Family.forgetFileProviderFolders();
    }

    @Test
    public void aPickedChildsReportsAreListedByTerm() throws Exception {
        // Signs in user 201 with the "user" role and two children, which is why the picker is
        // expected to hold exactly two rows.
        Family.signedIn(201, "user", Family.MIRA, Family.KABIR);
        // The tag_ids extra tells the picker which module the pick is for; here the pick leads to
        // ExamReportListActivity, as asserted below.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ChildActivity.class).putExtra("tag_ids", "ExamReport");
        ChildActivity children = Robolectric.buildActivity(ChildActivity.class, pick).setup().get();
        ListView list = children.findViewById(R.id.listChild);
        assertEquals(2, list.getAdapter().getCount());
        // The adapter's order is not relied on: the position whose child has id 301 is used. For
        // example, if row 0 holds another id, mira becomes 1. The PDF name below carries 301, so
        // the click must land on that child.
        int mira = ((Child) list.getAdapter().getItem(0)).getId() == 301 ? 0 : 1;
        list.performItemClick(null, mira, 0);
        // getNextStartedActivity pops the recorded intent; the second pick further down reads its
        // own intent through Family.nextScreen.
        Intent next = shadowOf(children).getNextStartedActivity();
        assertEquals(ExamReportListActivity.class.getName(), next.getComponent().getClassName());

        // Robolectric does not launch started activities itself, so the screen is built from the
        // captured intent, which carries the picked child's extras.
        ExamReportListActivity a = Robolectric.buildActivity(ExamReportListActivity.class, next).setup().get();
        RecyclerView reports = a.findViewById(R.id.recyclerViewList);
        // The adapter is only set once the server's answer arrives, so the test polls rather than
        // asserting at once.
        waitFor(() -> reports.getAdapter() != null);
        // Robolectric lays nothing out unasked; without measure and layout,
        // findViewHolderForAdapterPosition finds no holders and returns null.
        reports.measure(0, 0);
        reports.layout(0, 0, 1080, 1920);
        assertEquals(2, reports.getAdapter().getItemCount());
        View term = reports.findViewHolderForAdapterPosition(0).itemView;
        View midTerm = reports.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Term 1", ((TextView) term.findViewById(R.id.name)).getText().toString());
        // The first term row hides its report button, while the second row shows the button that
        // is clicked below.
        assertEquals(View.GONE, term.findViewById(R.id.btnExamReport).getVisibility());
        assertEquals("Mid-term", ((TextView) midTerm.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, midTerm.findViewById(R.id.btnExamReport).getVisibility());
        // The empty-list message stays hidden because rows arrived.
        assertEquals(View.GONE, a.findViewById(R.id.txtNoData).getVisibility());

        // the report's PDF is downloaded from the school, opened, and listed among my downloads
        FileUtils.createFileStructure(); // the media folders, as signing in makes them
        // The click goes through a storage-permission request first, so the next started activity
        // need not be the viewer.
        midTerm.findViewById(R.id.btnExamReport).performClick();
        // A one-element array lets the lambda keep the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] view = {null};
        waitFor(() -> {
            Intent started = shadowOf(a).getNextStartedActivity(); // past the storage permission's request
            // Intents that are not viewers are popped and dropped; the polling ends once an
            // ACTION_VIEW intent has been seen.
            if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) view[0] = started;
            return view[0] != null;
        });
        assertEquals("application/pdf", view[0].getType());
        // The saved name carries child id 301 and matches the server file 301-1-2.pdf, which is
        // compared byte for byte next.
        File pdf = new File(StorageUtil.INSTANCE.getExternalFilesDir(), "School Diary/Media/School Diary Attachments/Report_301_1_2_0.pdf");
        assertArrayEquals(Files.readAllBytes(new File("stubs/backend/files/reports/301-1-2.pdf").toPath()), Files.readAllBytes(pdf.toPath()));

        MyDownloadsActivity downloads = Robolectric.buildActivity(MyDownloadsActivity.class).setup().get(); // under a day's header
        RecyclerView grid = downloads.findViewById(R.id.mediaRecyclerView);
        // There are two items: position 0 is the day header and position 1 the downloaded file,
        // whose name is read below.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        TextView name = grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtFileName);
        assertEquals("Report_301_1_2_0.pdf", name.getText().toString());

        // Reuses the first picker with the other position; 1 - mira maps 0 to 1 and 1 to 0.
        list.performItemClick(null, 1 - mira, 0); // the second child's own terms
        // Family.nextScreen supplies the intent the picker just started for the second child.
        RecyclerView kabirs = Robolectric.buildActivity(ExamReportListActivity.class, Family.nextScreen(children)).setup().get().findViewById(R.id.recyclerViewList);
        waitFor(() -> kabirs.getAdapter() != null);
        kabirs.measure(0, 0);
        kabirs.layout(0, 0, 1080, 1920);
        // Row 1 of the second child's list holds a different name from the first child's
        // "Mid-term", which shows that each list is fetched per child.
        assertEquals("Unit test 1", ((TextView) kabirs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name)).getText().toString());
    }
}
