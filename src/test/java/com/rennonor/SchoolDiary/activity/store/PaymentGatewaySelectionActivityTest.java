/*
 * Opens PaymentGatewaySelectionActivity with a checked order in "tag_ids", the child and vendor 1,
 * after signing in user 201. It checks which summary rows are hidden, presses Proceed to pay,
 * picks RazorPay through GatewayPick and reads the started activity's intent for the screen tag
 * and the order.
 */
package com.rennonor.SchoolDiary.activity.store;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.v2.RazorPaymentGatewayActivity;
import com.rennonor.SchoolDiary.pojo.CheckOut;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order summary hands the checked order to the school's gateway for store orders. */
@RunWith(RobolectricTestRunner.class)
public class PaymentGatewaySelectionActivityTest extends StandInTest {

    @Test
    public void orderIsPaidThroughTheSchoolsGateway() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppRennonor.setLoggedInUserId(201L);
        UserPreferenceManager.Companion.forUser(201, c).setCurrentUser(new Gson().fromJson(
                "{\"id\":201,\"firstName\":\"Ravi\",\"role\":\"user\"}", UserResponse.class));
        // The amounts add up: a cart of 850.0 plus 50.0 delivery gives the 900.0 total, with a tax
        // of 0.0.
        CheckOut checkOut = new Gson().fromJson("{\"statusCode\":0,\"orderId\":801,\"cartAmount\":850.0,\"deliveryCharges\":50.0,"
                + "\"totalAmount\":900.0,\"tax\":0.0}", CheckOut.class);
        Intent i = new Intent(c, PaymentGatewaySelectionActivity.class)
                .putExtra("tag_ids", checkOut)
                .putExtra("child_details", new Gson().fromJson("{\"id\":301,\"firstName\":\"Mira\"}", Child.class))
                .putExtra("vendorId", 1L);
        PaymentGatewaySelectionActivity a = Robolectric.buildActivity(PaymentGatewaySelectionActivity.class, i).setup().get();
        // With a delivery charge of 50.0 and a tax of 0.0 in the order, both the free-delivery row
        // and the tax text are expected hidden.
        assertEquals(View.GONE, a.findViewById(R.id.freeDeliveryLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.gstText).getVisibility());

        // This click shows the gateways sheet that GatewayPick waits for by its tag.
        a.findViewById(R.id.proceedToPay).performClick();
        GatewayPick.pick(a, "RazorPay");
        // The gateway screen can start after the click returns, so this waits with
        // peekNextStartedActivity, which leaves the intent queued for getNextStartedActivity to
        // take.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent razor = shadowOf(a).getNextStartedActivity();
        assertEquals(RazorPaymentGatewayActivity.class.getName(), razor.getComponent().getClassName());
        assertEquals("Store", razor.getStringExtra("WhichScreen"));
        // The same order, id 801, travels on under the "tag_ids" key as a Serializable CheckOut.
        assertEquals(801L, ((CheckOut) razor.getSerializableExtra("tag_ids")).getOrderId());
    }
}
