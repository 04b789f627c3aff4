/*
 * Opens the thank-you screen after a payment, once as a fee and once as a store order, through a
 * helper that signs in user 201, grants storage permission and passes the tag and the transaction
 * id. The fee case shows the id and simply closes on Done. The store case hides the id, opens
 * StoreProductsListActivity marked "completed", and sets the static payment flag.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v3.StoreProductsListActivity;
import com.rennonor.SchoolDiary.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A paid fee shows its transaction reference; a paid store order goes back to the store marked completed. */
@RunWith(RobolectricTestRunner.class)
public class ThankYouPaymentActivityTest {

    /**
     * The tag chooses the flow; the transaction id "pay_9001" is the same in both tests.
     */
    private static ThankYouPaymentActivity open(String tag) {
        Context c = RuntimeEnvironment.getApplication();
        AppRennonor.setLoggedInUserId(201L);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(201, c);
        prefs.setUserRole("user");
        prefs.setUnAuthorized(false); // signed in, as the screen's base checks on resume
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent i = new Intent(c, ThankYouPaymentActivity.class).putExtra("tag_ids", tag).putExtra(Constants.TRANSACTIONID, "pay_9001");
        return Robolectric.buildActivity(ThankYouPaymentActivity.class, i).setup().get();
    }

    @Test
    public void paidFeeShowsItsReference() {
        // The tag is the text "null", not a null reference, and it leads to the fee flow here.
        ThankYouPaymentActivity a = open("null");
        assertEquals("For future reference, please note your transaction ID = pay_9001",
                ((TextView) a.findViewById(com.rennonor.R.id.transactionId)).getText().toString());
        a.findViewById(R.id.done).performClick();
        assertTrue(a.isFinishing());
        // Done in the fee flow starts no other screen, so nothing is queued.
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void paidOrderGoesBackToTheStore() {
        // The static flag is cleared first, so only the Done click can make the last check pass.
        AppRennonor.isPaymentCompleted = false;
        ThankYouPaymentActivity a = open("Store");
        assertEquals(View.GONE, a.findViewById(com.rennonor.R.id.transactionId).getVisibility());
        a.findViewById(R.id.done).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreProductsListActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("completed", store.getStringExtra("payment_completed"));
        assertTrue(AppRennonor.isPaymentCompleted);
    }
}
