/*
 * Drives the fee-payment screen under Robolectric, from an unpaid fee to a failed payment. A
 * signed-in family member opens the screen with one unpaid fee and presses Pay. The test builds
 * the started checkout activity and hands its result back to the payment screen. The checkout is
 * only created and never completed, so its result stays cancelled. The screen then shows its "not
 * made" alert and finishes once the alert is confirmed. waitFor and the backend come from the
 * inherited StandInTest base.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.atom.mobilepaymentsdk.PayActivity;
import com.google.gson.Gson;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.pojo.Payment;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A fee paid through Atom: the gateway's note shows, Pay opens the gateway's checkout, which ends unpaid; the school's check says so and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class AtomPaymentGatewayActivityTest extends StandInTest {

    @Test
    public void feePaymentEndsUnpaidAndIsShownAsFailed() throws Exception {
        Family.signedIn(201L, "user", Family.MIRA);
        ArrayList<Payment> fees = new ArrayList<>();
        // The fee is parsed from JSON with Gson so that Payment's fields are set the way a server
        // reply sets them. The list then travels to the activity as a serializable ArrayList
        // extra.
        fees.add(new Gson().fromJson("{\"id\":2,\"amount\":6000.0,\"paidStatus\":\"unPaid\"}", Payment.class));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AtomPaymentGatewayActivity.class)
                .putExtra("child_details", Family.child(Family.MIRA)).putExtra("fees_option", fees);
        AtomPaymentGatewayActivity a = Robolectric.buildActivity(AtomPaymentGatewayActivity.class, i).setup().get();
        // The container turns visible only once the screen has loaded its data, so the tax note is
        // read after that point rather than straight after setup.
        waitFor(() -> a.findViewById(com.rennonor.R.id.container).getVisibility() == View.VISIBLE);
        assertEquals("A convenience fee of 10 applies to online payments.", ((TextView) a.findViewById(R.id.tvTaxCharges)).getText().toString());

        a.findViewById(R.id.btnPay).performClick();
        // getNextStartedActivityForResult keeps the request code with the checkout intent, and
        // receiveResult below needs that code to route the result back to this screen.
        Intent checkout = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), checkout.getComponent().getClassName());
        assertEquals("ATOM-7001", checkout.getStringExtra("txnid"));
        // The gateway's PayActivity is only created, so its result code is still the Activity
        // default, RESULT_CANCELED, which is asserted below and is what produces the failure
        // alert.
        PayActivity gateway = Robolectric.buildActivity(PayActivity.class, checkout).create().get();
        shadowOf(a).receiveResult(checkout, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The payment was not made.", shadowOf(failed).getMessage().toString());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gateway).getResultCode());
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dismissal and the finish that the positive button
        // triggers, so isFinishing is true when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
