/*
 * Runs two card payments against a local gateway server that the setup starts and points the
 * payment SDK at through a system property. One test builds a fee's option screen, checks the card
 * charge is added on, and follows its Next intent to FeesPayActivity. The other builds a store
 * order's summary, picks a gateway and follows through to PaymentActivity. Both finish in
 * endsUnpaid, which presses Pay, waits for the refusal dialog and checks the screen closes.
 * Teardown clears the property and resets the static Constants.environment, so later tests start
 * from NONE.
 */
package com.rennonor.SchoolDiary.activity.v2;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belretia.gateway.GatewayStandIn;
import com.belretia.sdk.Environment;
import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.store.GatewayPick;
import com.rennonor.SchoolDiary.activity.store.PaymentActivity;
import com.rennonor.SchoolDiary.activity.store.PaymentGatewaySelectionActivity;
import com.rennonor.SchoolDiary.pojo.CheckOut;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.Payment;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A fee paid by debit card: its option adds the card's charge, and the card payment through the gateway's stand-in ends unpaid;
 * a store order's card payment, picked in its summary, loads the school's gateway credentials and ends unpaid likewise.
 */
@RunWith(RobolectricTestRunner.class)
public class FeesPayActivityTest extends StandInTest {
    /**
     * Started fresh before each test and stopped after it.
     */
    private GatewayStandIn gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = GatewayStandIn.start();
        // Points the SDK's server setting at the local gateway, so the payments below reach it.
        System.setProperty("belretia.server", gateway.url());
    }

    @After
    public void stopGateway() {
        System.clearProperty("belretia.server");
        // The field is static and outlives the test, so it is put back to NONE here.
        Constants.environment = Environment.NONE;
        gateway.stop();
    }

    @Test
    public void cardPaymentOfAFeeEndsUnpaid() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppRennonor.setLoggedInUserId(201L);
        UserPreferenceManager.Companion.forUser(201, c).setCurrentUser(new Gson().fromJson(
                "{\"id\":201,\"firstName\":\"Ravi\",\"role\":\"user\"}", UserResponse.class));
        Child mira = new Gson().fromJson("{\"id\":301,\"firstName\":\"Mira\"}", Child.class);
        // An unpaid 6000.0 fee with a 25.0 debit-card charge; the option screen is expected to
        // show 6025.0.
        Payment fee = new Gson().fromJson("{\"id\":2,\"amount\":6000.0,\"paidStatus\":\"unPaid\",\"convenienceFeeCharges\":{\"debitCard\":25.0}}", Payment.class);
        org.robolectric.android.controller.ActivityController<FeesOptionActivity> screen = Robolectric.buildActivity(FeesOptionActivity.class,
                new Intent(c, FeesOptionActivity.class).putExtra("child_details", mira).putExtra("fees_option", fee)).setup();
        // Recreating rebuilds the activity from the same intent, and the total must still come out
        // right afterwards.
        screen.recreate(); // turned: the system makes the fee's page again
        FeesOptionActivity option = screen.get();
        assertEquals("6025.0", ((android.widget.TextView) option.findViewById(R.id.totalFeesValue)).getText().toString());
        option.findViewById(R.id.btnNext).performClick();
        // The started intent is read from the application's shadow, not from the activity's.
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FeesPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(2L, pay.getLongExtra("fees_payment_id", 0));
        // The amount handed on includes the card charge: 6000.0 + 25.0 = 6025.0, compared with
        // zero tolerance.
        assertEquals(6025.0, pay.getDoubleExtra("fees_payment_amount", 0), 0.0);
        // The option screen closes itself as it hands over.
        assertTrue(option.isFinishing());

        endsUnpaid(Robolectric.buildActivity(FeesPayActivity.class, pay).setup().get());
    }

    @Test
    public void cardPaymentOfAStoreOrderEndsUnpaid() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Family.signedIn replaces the manual preference setup used in the previous test.
        Family.signedIn(201L, "user", Family.MIRA);
        // An order 801 for 400.0 with statusCode 0; the summary is built with it under tag_ids and
        // with vendor 1.
        CheckOut checkOut = new Gson().fromJson("{\"statusCode\":0,\"orderId\":801,\"totalAmount\":400.0}", CheckOut.class);
        PaymentGatewaySelectionActivity summary = Robolectric.buildActivity(PaymentGatewaySelectionActivity.class, new Intent(c, PaymentGatewaySelectionActivity.class)
                .putExtra("tag_ids", checkOut).putExtra("child_details", Family.child(Family.MIRA)).putExtra("vendorId", 1L)).setup().get();
        // Proceeding opens the gateway chooser that GatewayPick answers.
        summary.findViewById(R.id.proceedToPay).performClick();
        GatewayPick.pick(summary, "Citrus");
        Intent[] pay = {null};
        // The assignment inside the condition keeps the first non-null intent in pay[0], for use
        // after the wait.
        waitFor(() -> (pay[0] = Family.nextScreen(summary)) != null);
        assertEquals(PaymentActivity.class.getName(), pay[0].getComponent().getClassName());
        endsUnpaid(Robolectric.buildActivity(PaymentActivity.class, pay[0]).setup().get());
    }

    /** Pay goes to the gateway's stand-in, whose refusal shows and closes the card payment. */
    private static void endsUnpaid(PaymentActivity a) throws InterruptedException {
        // Pay sends the request to the local gateway, and its answer arrives later, hence the wait
        // for the dialog.
        a.findViewById(R.id.btnPay).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the gateway's own refusal text unchanged.
        assertEquals("The stand-in gateway takes no payment", shadowOf(failed).getMessage().toString());
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the dialog's button posted, after which the screen must be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
