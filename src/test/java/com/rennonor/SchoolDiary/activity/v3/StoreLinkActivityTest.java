/*
 * Opens StoreLinkActivity with store URLs, as the system would for a followed link, and checks
 * where each signed-in user is sent. A parent with MIRA gets the product page for productid, or
 * GradesActivity for vendorid. A teacher with the same product link is sent to HomeActivity.
 * Family.signedIn sets who is logged in, and nextScreen reads the intent the link screen started.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static com.rennonor.SchoolDiary.activity.Family.MIRA;
import static com.rennonor.SchoolDiary.activity.Family.nextScreen;
import static com.rennonor.SchoolDiary.activity.Family.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.rennonor.SchoolDiary.activity.HomeActivity;
import com.rennonor.SchoolDiary.activity.v2.GradesActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A store link opens its product for the parent's child; a vendor's link opens the store's grades; staff go home. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinkActivityTest extends StandInTest {

    /**
     * Builds a plain ACTION_VIEW intent with the link as data; no component-specific extras are
     * added.
     */
    private static StoreLinkActivity open(String link) {
        return Robolectric.buildActivity(StoreLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void productLinkOpensTheProductForTheChild() throws Exception {
        // Parent 201 with the child MIRA, whose id is 301 in the assertions below.
        signedIn(201, "user", MIRA);
        StoreLinkActivity a = open("https://store.diary.example/link?productid=701");
        Intent[] started = new Intent[1];
        waitFor(() -> { // past a permission request (an intent without a component), which may come first
            Intent i = shadowOf(a).getNextStartedActivity();
            if (i != null && i.getComponent() != null) started[0] = i;
            return started[0] != null;
        });
        Intent next = started[0];
        assertEquals(StoreProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The child and product are passed as Serializable extras under "Child" and
        // "storeProduct"; product 701 is the T-shirt.
        assertEquals(301, ((Child) next.getSerializableExtra("Child")).getId());
        assertEquals("School T-shirt", ((StoreProduct) next.getSerializableExtra("storeProduct")).getTitle());
    }

    @Test
    public void vendorLinkOpensTheStoresGradesAndStaffGoHome() {
        signedIn(201, "user", MIRA);
        StoreLinkActivity vendor = open("https://store.diary.example/link?vendorid=1");
        Intent grades = nextScreen(vendor);
        assertEquals(GradesActivity.class.getName(), grades.getComponent().getClassName());
        // The grades screen is tagged "StoreLink" and given the vendor id parsed from vendorid=1.
        assertEquals("StoreLink", grades.getStringExtra("tag_ids"));
        assertEquals(1L, grades.getLongExtra("vendorId", 0));
        // In both cases the link screen finishes after handing off.
        assertTrue(vendor.isFinishing());

        // The teacher is signed in with no child, so the product link cannot resolve to a child.
        signedIn(101, "teacher");
        StoreLinkActivity staff = open("https://store.diary.example/link?productid=701");
        assertEquals(HomeActivity.class.getName(), nextScreen(staff).getComponent().getClassName());
        assertTrue(staff.isFinishing());
    }
}
