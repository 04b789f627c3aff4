/*
 * Opens the store loading screen for three children and waits each time for it to finish. For the
 * two children of the signed-in parent, it passes the loaded vendors to VendorListActivity under
 * "storeProducts". For a third child, given inline, it shows a network toast instead.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.activity.Family.KABIR;
import static com.rennonor.SchoolDiary.activity.Family.MIRA;
import static com.rennonor.SchoolDiary.activity.Family.child;
import static com.rennonor.SchoolDiary.activity.Family.signedIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rennonor.SchoolDiary.activity.v3.VendorListActivity;
import com.rennonor.SchoolDiary.pojo.StoreVendor;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The store loads the child's own vendors and hands them to the vendor list; without an answer it says so and closes. */
@RunWith(RobolectricTestRunner.class)
public class StoreLoadingActivityTest extends StandInTest {

    /**
     * Starts the screen with the child that Family.child builds from the given string, which is
     * either one of the Family constants or a JSON object.
     */
    private static StoreLoadingActivity open(String child) {
        return Robolectric.buildActivity(StoreLoadingActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StoreLoadingActivity.class).putExtra("child_details", child(child))).setup().get();
    }

    @Test
    public void vendorsGoToTheVendorList() throws Exception {
        signedIn(201, "user", MIRA, KABIR);
        StoreLoadingActivity a = open(MIRA);
        // The screen finishes after loading, so its finishing marks that the next intent is ready
        // to read.
        waitFor(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VendorListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("School Store", ((ArrayList<StoreVendor>) next.getSerializableExtra("storeProducts")).get(0).getName());

        StoreLoadingActivity kabirs = open(KABIR);
        waitFor(kabirs::isFinishing);
        // The second child's list is checked at its second entry, so the vendors are loaded per
        // child.
        assertEquals("Book Corner", ((ArrayList<StoreVendor>) shadowOf(kabirs).getNextStartedActivity().getSerializableExtra("storeProducts")).get(1).getName());

        // A child given as inline JSON with id 303 gets no vendor list, which leaves only the
        // toast to check.
        StoreLoadingActivity none = open("{\"id\":303,\"firstName\":\"Tara\"}");
        waitFor(none::isFinishing);
        assertEquals("Please check network connection", ShadowToast.getTextOfLatestToast());
    }
}
