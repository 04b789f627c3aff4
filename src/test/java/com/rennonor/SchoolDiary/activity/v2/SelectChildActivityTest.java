/*
 * Checks the child picker a parent sees before writing a message. With two children the list shows
 * both rows, and a tap forwards the tapped child to TagsContactsAcademicListActivity and closes
 * the picker. With one child no tap is needed, and TagsContactsListActivity opens with that child.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.TagsContactsAcademicListActivity;
import com.rennonor.SchoolDiary.activity.TagsContactsListActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A parent writing to the school picks the child the message is about; an only child is taken at once. */
@RunWith(RobolectricTestRunner.class)
public class SelectChildActivityTest extends StandInTest {

    @Test
    public void thePickedChildGoesWithTheNewMessage() {
        // Signs in parent 201 with both children, which fills the list with two rows.
        Family.signedIn(201, "user", Family.MIRA, Family.KABIR);
        SelectChildActivity a = Robolectric.buildActivity(SelectChildActivity.class).setup().get();
        ListView children = a.findViewById(R.id.listChild);
        assertEquals(2, children.getAdapter().getCount());
        // A null view is enough to fire the item click for position 1, the second row.
        children.performItemClick(null, 1, 0);
        Intent next = Family.nextScreen(a);
        assertEquals(TagsContactsAcademicListActivity.class.getName(), next.getComponent().getClassName());
        // The children are compared by id, since the extra is read back through
        // getSerializableExtra.
        assertEquals(((Child) children.getAdapter().getItem(1)).getId(), ((Child) next.getSerializableExtra("child_details")).getId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anOnlyChildIsTakenAtOnce() {
        // With one child the screen moves on by itself, and to a different screen than a tap leads
        // to.
        Family.signedIn(201, "user", Family.MIRA);
        SelectChildActivity a = Robolectric.buildActivity(SelectChildActivity.class).setup().get();
        Intent next = Family.nextScreen(a);
        assertEquals(TagsContactsListActivity.class.getName(), next.getComponent().getClassName());
        // 301 is the id carried by the child that Family.MIRA describes.
        assertEquals(301, ((Child) next.getSerializableExtra("child_details")).getId());
    }
}
