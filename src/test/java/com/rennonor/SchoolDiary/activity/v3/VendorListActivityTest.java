/*
 * Checks that a vendor list holding a single vendor skips the choice. The test stores user 201's
 * profile and parses a one-vendor list with Gson. It passes that list and a child as extras, then
 * waits for the activity to forward. The forwarded intent should open the product list with the
 * vendor's id and name, and the list screen should be finishing.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.StoreVendor;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The school's only vendor is chosen at once; its store type "category" opens its catalogue. */
@RunWith(RobolectricTestRunner.class)
public class VendorListActivityTest extends StandInTest {

    @Test
    public void onlyVendorOfCategoryTypeOpensItsCatalogue() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppRennonor.setLoggedInUserId(201L);
        // The current user is saved under user 201, the id set as logged in on the line before;
        // the preference manager is looked up by that same id.
        UserPreferenceManager.Companion.forUser(201, c).setCurrentUser(new Gson().fromJson(
                "{\"id\":201,\"firstName\":\"Ravi\",\"role\":\"user\"}", UserResponse.class));
        // The TypeToken gives Gson the generic ArrayList<StoreVendor> type; a plain class literal
        // would lose the element type.
        ArrayList<StoreVendor> vendors = new Gson().fromJson("[{\"id\":1,\"name\":\"School Store\"}]",
                new TypeToken<ArrayList<StoreVendor>>() {}.getType());
        // The ArrayList goes into the intent through putExtra's Serializable overload under
        // "storeProducts", the key the screen reads its vendors from.
        Intent i = new Intent(c, VendorListActivity.class).putExtra("storeProducts", vendors)
                .putExtra("child_details", new Gson().fromJson("{\"id\":301,\"firstName\":\"Mira\"}", Child.class));
        VendorListActivity a = Robolectric.buildActivity(VendorListActivity.class, i).setup().get();
        // The forward happens after setup, so peekNextStartedActivity polls without consuming;
        // getNextStartedActivity on the next line then takes the intent.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreProductsListActivity.class.getName(), next.getComponent().getClassName());
        // getLongExtra falls back to 0 when the extra is missing, so a missing vendor id fails the
        // assertion instead of throwing.
        assertEquals(1L, next.getLongExtra("vendorId", 0));
        assertEquals("School Store", next.getStringExtra("vendorName"));
        // After forwarding, the vendor list screen finishes, so it does not stay below the product
        // list.
        assertTrue(a.isFinishing());
    }
}
