/*
 * Signs in a teacher with one extra child record in grade 11 and opens that grade's children list,
 * expecting two rows. Typing a first and last name with a space into the search bar should narrow
 * the list to one row, and that row's name view must read back exactly what was typed.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static com.rennonor.SchoolDiary.StartChain.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A grade's children are searched by the name as it is written, first and last name with a space between. */
@RunWith(RobolectricTestRunner.class)
public class ChildrenByGradeActivityTest {
    @Test
    public void aFullNameWithASpaceFindsTheChild() throws Exception {
        // The extra child record carries grade id 11, the same id passed below as gradeId, so it
        // adds to the grade's list.
        Family.signedIn(102, "teacher", Family.MIRA, "{\"id\":303,\"firstName\":\"Mina\",\"lastName\":\"Rao\",\"fullName\":\"Mina Rao\","
                + "\"grade\":{\"id\":11,\"name\":\"Grade 1\",\"sectionName\":\"A\"},\"parent\":{\"id\":202}}");
        ChildrenByGradeActivity a = Robolectric.buildActivity(ChildrenByGradeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChildrenByGradeActivity.class).putExtra("gradeId", 11L)).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // This waitFor is StartChain's static import, because this class extends no base test
        // class.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        ((EditText) a.findViewById(R.id.searchBar)).setText("Mira Parent");
        // The filter has to match the whole name with its space kept; matching the parts one at a
        // time would not narrow the list to the single row this wait needs.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Without a measure and layout pass the RecyclerView creates no child views, and
        // getChildAt(0) below would return null; the fixed 480 by 800 box is enough for the first
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Mira Parent", ((TextView) list.getChildAt(0).findViewById(R.id.childName)).getText().toString());
    }
}
