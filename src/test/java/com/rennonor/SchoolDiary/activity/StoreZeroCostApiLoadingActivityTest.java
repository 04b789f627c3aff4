/*
 * One Robolectric test of the loading screen for a free store product. It signs in a parent and
 * passes the child, a checkout request, one product id and a vendor id as extras. It then waits
 * until the screen starts its next activity. It checks that this next activity is the payment
 * gateway selection, that the vendor id is carried over, and that the loading screen finishes
 * itself.
 */
package com.rennonor.SchoolDiary.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rennonor.SchoolDiary.activity.store.PaymentGatewaySelectionActivity;
import com.rennonor.SchoolDiary.services.models.ZeroCostProductCheckoutRequest;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A zero-cost product (the school diary) taken at school: the vendor's check sends it on to the order summary. */
@RunWith(RobolectricTestRunner.class)
public class StoreZeroCostApiLoadingActivityTest extends StandInTest {

    @Test
    public void zeroCostProductDeliveredAtSchoolGoesToTheSummary() throws Exception {
        Family.signedIn(201L, "user", Family.MIRA);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreZeroCostApiLoadingActivity.class)
                .putExtra("child_details", Family.child(Family.MIRA))
                .putExtra("checkoutRequest", new ZeroCostProductCheckoutRequest(301L, 751L))
                .putExtra("productList", new ArrayList<>(Collections.singletonList(703L)))
                .putExtra("vendorId", 1L);
        StoreZeroCostApiLoadingActivity a = Robolectric.buildActivity(StoreZeroCostApiLoadingActivity.class, i).setup().get();
        // peek leaves the intent on the queue, so the getNextStartedActivity call below can still
        // take it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent summary = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentGatewaySelectionActivity.class.getName(), summary.getComponent().getClassName());
        // The default 0 would be returned if the extra were missing, so this shows vendor id 1 was
        // passed on.
        assertEquals(1L, summary.getLongExtra("vendorId", 0));
        assertTrue(a.isFinishing());
    }
}
