package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A parent picks a child for exam reports and sees the child's terms and reports from the server. */
@RunWith(RobolectricTestRunner.class)
public class ExamReportListActivityTest extends StandInTest {

    @Test
    public void aPickedChildsReportsAreListedByTerm() throws Exception {
        Family.signedIn(201, "user", Family.MIRA, Family.KABIR);
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), ChildActivity.class).putExtra("tag_ids", "ExamReport");
        ChildActivity children = Robolectric.buildActivity(ChildActivity.class, pick).setup().get();
        ListView list = children.findViewById(R.id.listChild);
        assertEquals(2, list.getAdapter().getCount());
        int mira = ((Child) list.getAdapter().getItem(0)).getId() == 301 ? 0 : 1;
        list.performItemClick(null, mira, 0);
        Intent next = shadowOf(children).getNextStartedActivity();
        assertEquals(ExamReportListActivity.class.getName(), next.getComponent().getClassName());

        ExamReportListActivity a = Robolectric.buildActivity(ExamReportListActivity.class, next).setup().get();
        RecyclerView reports = a.findViewById(R.id.recyclerViewList);
        waitFor(() -> reports.getAdapter() != null);
        reports.measure(0, 0);
        reports.layout(0, 0, 1080, 1920);
        assertEquals(2, reports.getAdapter().getItemCount());
        View term = reports.findViewHolderForAdapterPosition(0).itemView;
        View midTerm = reports.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Term 1", ((TextView) term.findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, term.findViewById(R.id.btnExamReport).getVisibility());
        assertEquals("Mid-term", ((TextView) midTerm.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, midTerm.findViewById(R.id.btnExamReport).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.txtNoData).getVisibility());
    }
}
