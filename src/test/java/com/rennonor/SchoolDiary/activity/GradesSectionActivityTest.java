/*
 * Runs the grade-then-child picker for several modules, chosen by the tag_ids extra. open builds
 * the activity and waits until its view pager has an adapter or the screen is finishing, then lays
 * the pager out so its pages exist. list and text read rows from a page's ListView. For staff with
 * two stored children there are two grades, and picking one narrows the second page to that
 * grade's children; a child's row opens the authorized-people list loaded from the backend. The
 * time_table module opens straight from a grade, and a parent with one child is sent on without
 * any list.
 */
package com.rennonor.SchoolDiary.activity;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.observation.EYFSDetailListActivity;
import com.rennonor.SchoolDiary.adapter.ViewPagerAdapter;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Grade;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Staff pick a grade, then one of its children, for a module (here the default: the child's authorized
 * people, listed from the server); a grade's time table opens at once; a parent's only child skips the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class GradesSectionActivityTest extends StandInTest {

    /**
     * The wait also accepts finishing, because a parent with a single child leaves the screen
     * before any page is filled. The measure and layout at 1080 by 1920 make the pager create its
     * pages, so list can read their views.
     */
    private static GradesSectionActivity open(String module) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GradesSectionActivity.class).putExtra("tag_ids", module);
        GradesSectionActivity a = Robolectric.buildActivity(GradesSectionActivity.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null || a.isFinishing());
        pager.measure(0, 0);
        pager.layout(0, 0, 1080, 1920);
        return a;
    }

    /**
     * Takes the page's fragment from the adapter and finds its listChild view; the tests use page
     * 0 for grades and page 1 for children.
     */
    private static ListView list(GradesSectionActivity a, int page) {
        ViewPager pager = a.findViewById(R.id.viewPager);
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.listChild);
    }

    /**
     * A row is either a bare TextView or a layout holding textItem. Building a fresh row from the
     * adapter reads its text without the list having to lay it out.
     */
    private static String text(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) (row instanceof TextView ? row : row.findViewById(R.id.textItem))).getText().toString();
    }

    @Test
    public void staffPickAGradeThenAChildAndSeeItsAuthorizedPeople() throws Exception {
        Family.signedIn(101, "teacher", Family.MIRA, Family.KABIR);
        GradesSectionActivity a = open("authorized");
        ListView grades = list(a, 0);
        assertEquals(2, grades.getAdapter().getCount());
        // The order of the two grades is not fixed, so the test first finds the position of "Grade
        // 1 - A". Child 301 is in grade 11, named "Grade 1" with section "A".
        int first = text(grades, 0).equals("Grade 1 - A") ? 0 : 1;
        grades.performItemClick(null, first, 0);

        ListView children = list(a, 1);
        // The click moves the pager to page 1 and filters it down to the one child in the chosen
        // grade.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(1, children.getAdapter().getCount());
        assertEquals("Mira Parent - Grade 1 - A", text(children, 0));
        // The click listener sits on the row's parentLayout, so the test builds the row view and
        // clicks that layout.
        children.getAdapter().getView(0, null, children).findViewById(R.id.parentLayout).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(AuthorizedPeopleListAdminActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(301, ((Child) next.getSerializableExtra("child_details")).getId());

        AuthorizedPeopleListAdminActivity people = Robolectric.buildActivity(AuthorizedPeopleListAdminActivity.class, next).setup().get();
        RecyclerView peopleList = people.findViewById(R.id.recyclerViewList);
        // The people list fills from the backend in the background, so the test waits for exactly
        // one row.
        waitFor(() -> peopleList.getAdapter().getItemCount() == 1);
        View person = AuthorizedPeopleListActivityTest.row(peopleList, 0);
        assertEquals("Meena Parent", AuthorizedPeopleListActivityTest.shown(person, R.id.firstName));
        assertEquals("Grandmother", AuthorizedPeopleListActivityTest.shown(person, R.id.relation));
        // staff only see them: a person opens nothing
        person.findViewById(R.id.card_view).performClick();
        // nextScreen skips intents without a component, such as permission requests, so null means
        // no screen opened.
        assertNull(Family.nextScreen(people));
    }

    @Test
    public void gradesNotOnTheDeviceAreFetchedIntoTheGradesTab() throws Exception {
        // No children are stored, so the grades must come from the server; two are expected once
        // the fetch is done.
        Family.signedIn(101, "teacher");
        GradesSectionActivity a = open("authorized");
        ListView grades = list(a, 0);
        waitFor(() -> grades.getAdapter().getCount() == 2);
        assertEquals("Grade 1 - A", text(grades, 0));
    }

    @Test
    public void aGradesTimeTableOpensAtOnce() throws Exception {
        Family.signedIn(101, "teacher", Family.MIRA, Family.KABIR);
        GradesSectionActivity a = open("time_table");
        ListView grades = list(a, 0);
        grades.performItemClick(null, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(TimeTableTabActivity.class.getName(), next.getComponent().getClassName());
        // The grade's id from the clicked row is passed on as the long extra "grade_details".
        assertEquals(((Grade) grades.getAdapter().getItem(0)).getId(), next.getLongExtra("grade_details", 0));
    }

    @Test
    public void aParentsOnlyChildSkipsTheLists() throws Exception {
        // Role "user" with a single child and the eyfs module: the screen forwards at once, so it
        // is already finishing when open returns.
        Family.signedIn(201, "user", Family.MIRA);
        GradesSectionActivity a = open("eyfs");
        assertTrue(a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(EYFSDetailListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(301, ((Child) next.getSerializableExtra("child_details")).getId());
    }
}
