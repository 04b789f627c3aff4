/*
 * Exercises GradesActivity, a list screen whose rows and click target depend on the tag_ids extra
 * and the signed-in role. As a teacher it lists grades and opens either the period list or the
 * daycare child picker. As a parent it lists children and opens either a vendor's catalogue or a
 * month of attendance. Each test signs in with two children, clicks a row and checks the class and
 * extras of the started intent.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.v3.StoreProductsListActivity;
import com.rennonor.SchoolDiary.activity.v3.VendorListActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The attendance and daycare tiles pick a grade, a store link and a parent's attendance tile a child, and open the module for it. */
@RunWith(RobolectricTestRunner.class)
public class GradesActivityTest extends StandInTest {

    /**
     * vendorId 7 is passed with every tag here; the store-link test builds its own intent with
     * vendor 1.
     */
    private static GradesActivity open(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GradesActivity.class).putExtra("tag_ids", tag).putExtra("vendorId", 7L);
        return Robolectric.buildActivity(GradesActivity.class, intent).setup().get();
    }

    @Test
    public void aPickedGradeOpensItsAttendanceOrDaycare() {
        // With the teacher role the screen lists grades, and two rows are expected here.
        Family.signedIn(101, "teacher", Family.MIRA, Family.KABIR);
        GradesActivity a = open("attendance");
        ListView grades = a.findViewById(R.id.listChild);
        assertEquals(2, grades.getAdapter().getCount());
        grades.performItemClick(null, 0, 0);
        Intent periods = shadowOf(a).getNextStartedActivity();
        assertEquals("com.rennonor.SchoolDiary.activity.v3.PeriodListActivity", periods.getComponent().getClassName());
        Grade grade = (Grade) periods.getSerializableExtra("grade_details");
        // The row's text starts with the grade's name, then " - " and the section when there is
        // one; for example, name "5" and section "A" give "5 - A".
        assertTrue(grades.getAdapter().getItem(0).toString().startsWith(grade.getSectionName() != null ? grade.getName() + " - " + grade.getSectionName() : grade.getName()));

        GradesActivity daycare = open("daycare");
        ((ListView) daycare.findViewById(R.id.listChild)).performItemClick(null, 1, 0);
        Intent children = shadowOf(daycare).getNextStartedActivity();
        assertEquals("com.rennonor.SchoolDiary.activity.v2.DayCareChildSelectActivity", children.getComponent().getClassName());
        // The child picker receives tag_ids "search_word", not the daycare tag.
        assertEquals("search_word", children.getStringExtra("tag_ids"));
    }

    @Test
    public void aStoreLinkPicksAChildAndOpensItsVendorsCatalogue() throws Exception {
        Family.signedIn(201, "user", Family.MIRA, Family.KABIR);
        // The store link carries vendor 1 as its own vendorId.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), GradesActivity.class).putExtra("tag_ids", "StoreLink").putExtra("vendorId", 1L);
        GradesActivity a = Robolectric.buildActivity(GradesActivity.class, link).setup().get();
        ListView children = a.findViewById(R.id.listChild);
        assertEquals(2, children.getAdapter().getCount());
        children.performItemClick(null, 0, 0);
        // The picked child goes to the vendor list first, built here from the captured intent.
        VendorListActivity vendor = Robolectric.buildActivity(VendorListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Intent[] store = new Intent[1];
        // Once the intent has been found, the first test short-circuits, so it is not looked up
        // again on later polls.
        waitFor(() -> store[0] != null || (store[0] = Family.nextScreen(vendor)) != null);
        assertEquals(StoreProductsListActivity.class.getName(), store[0].getComponent().getClassName());
        assertEquals(1L, store[0].getLongExtra("vendorId", 0));
        // The catalogue receives the child of row 0, the row that was clicked.
        assertEquals(((Child) children.getAdapter().getItem(0)).getId(), ((Child) store[0].getSerializableExtra("child_details")).getId());
    }

    @Test
    public void aParentsAttendanceTileOpensAChildsMonth() {
        Family.signedIn(201, "user", Family.MIRA, Family.KABIR);
        GradesActivity a = open("attendance");
        ListView children = a.findViewById(R.id.listChild);
        assertEquals(2, children.getAdapter().getCount());
        // With the "user" role the rows are children, and row 1 is clicked.
        children.performItemClick(null, 1, 0);
        Intent month = shadowOf(a).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), month.getComponent().getClassName());
        // The child's id travels as the long extra CHILDID, not as a Child object.
        assertEquals(((Child) children.getAdapter().getItem(1)).getId(), month.getLongExtra("CHILDID", 0));
    }
}
