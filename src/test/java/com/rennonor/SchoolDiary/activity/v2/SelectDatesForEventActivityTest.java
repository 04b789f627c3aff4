/*
 * Saves the authorized-person form from its menu twice and checks that it stops at the first
 * missing field each time. An empty form asks for the first name. Once both names are filled, it
 * asks for a profile image and stays open.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The authorized person's form asks for each field in turn before anything is sent. */
@RunWith(RobolectricTestRunner.class)
public class SelectDatesForEventActivityTest {

    @Test
    public void aPersonWithoutANameOrPhotoIsNotSent() {
        // A signed-in parent with no children is enough for the form.
        Family.signedIn(201, "user");
        SelectDatesForEventActivity a = Robolectric.buildActivity(SelectDatesForEventActivity.class).setup().get();
        // Calling onOptionsItemSelected with a RoboMenuItem that carries the update id fires the
        // save without inflating the options menu.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        assertEquals(a.getString(R.string.please_enter_first_name), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.edtFirstName)).setText("Anil");
        ((EditText) a.findViewById(R.id.edtLastName)).setText("Kumar");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_update));
        assertEquals(a.getString(R.string.please_choose_profile_image), ShadowToast.getTextOfLatestToast());
        // The screen is still open, because the missing photo stopped the save.
        assertFalse(a.isFinishing());
    }
}
