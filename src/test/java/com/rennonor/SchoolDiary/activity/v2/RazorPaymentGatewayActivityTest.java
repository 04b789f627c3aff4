/*
 * Opens the fee payment screen in Robolectric against the backend that StandInTest provides. A
 * signed-in parent with one unpaid fee sees the amount text once the screen's container becomes
 * visible. Paying ends in a dialog whose button closes the screen. With the backend stopped before
 * the screen opens, a toast appears and the screen finishes on its own.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Payment;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A fee's Razorpay checkout shows the amount with the gateway's charge; the stand-in checkout ends unpaid; a failed config closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class RazorPaymentGatewayActivityTest extends StandInTest {

    /**
     * Signs in user 201 in that user's preferences and starts the screen with a child and a
     * one-item fee list as extras. Both tests go through here, so the second test's stopped
     * backend is already in effect when setup runs.
     */
    private static RazorPaymentGatewayActivity open() {
        Context c = RuntimeEnvironment.getApplication();
        AppRennonor.setLoggedInUserId(201L);
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(201, c);
        prefs.setCurrentUser(new Gson().fromJson(
                "{\"id\":201,\"firstName\":\"Ravi\",\"role\":\"user\",\"email\":\"parent@school.test\"}", UserResponse.class));
        prefs.setUserRole("user");
        prefs.setUnAuthorized(false); // signed in, as the screen's base checks on resume
        ArrayList<Payment> fees = new ArrayList<>();
        // The fee's 6000.0 reappears as "₹6000.0" in the amount text.
        fees.add(new Gson().fromJson("{\"id\":2,\"amount\":6000.0,\"paidStatus\":\"unPaid\"}", Payment.class));
        Intent i = new Intent(c, RazorPaymentGatewayActivity.class)
                .putExtra("child_details", new Gson().fromJson("{\"id\":301,\"firstName\":\"Mira\"}", Child.class))
                .putExtra("fees_option", fees);
        return Robolectric.buildActivity(RazorPaymentGatewayActivity.class, i).setup().get();
    }

    @Test
    public void feeCheckoutEndsUnpaidOnTheStandIn() throws Exception {
        RazorPaymentGatewayActivity a = open();
        View container = a.findViewById(com.rennonor.R.id.container);
        // The container is polled rather than checked once, because it shows only after the
        // screen's request returns.
        waitFor(() -> container.getVisibility() == View.VISIBLE);
        // The amount text is the fee total followed by the fixed convenience fee of 10, which the
        // second text explains.
        assertEquals("Total amount ₹6000.0 + Convenience fee ₹10", ((TextView) a.findViewById(R.id.tvAmount)).getText().toString());
        assertEquals("A convenience fee of 10 applies to online payments.", ((TextView) a.findViewById(R.id.tvTaxCharges)).getText().toString());

        a.findViewById(R.id.btnPay).performClick();
        // Paying ends in an alert dialog, which is awaited because it comes after the checkout
        // returns.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Transaction cancelled!", shadowOf(failed).getMessage().toString());
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog button posted, so the finish is visible
        // to the next check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedConfigIsShownAndClosesTheScreen() throws Exception {
        // Stopping the backend first makes the screen's request fail from the start.
        backend.stop();
        RazorPaymentGatewayActivity a = open();
        waitFor(a::isFinishing);
        assertEquals("Error occurred", ShadowToast.getTextOfLatestToast());
    }
}
