/*
 * Checks DeliveryAddressActivity for a fixed parent with a two-shirt cart. open signs in user 201,
 * stores a user whose name and phone later fill the address, and launches the screen with a child,
 * vendor 1, a "deliverTo" choice and the cart. Each test taps one of the delivery buttons.
 * paymentSummaryOpened waits for the payment screen's intent and returns its CheckOut, and order
 * reads the last recorded order so the two order ids can be compared. The refusal test instead
 * checks the field error and that no screen was started.
 */
package com.rennonor.SchoolDiary.activity.store;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.CartCheckOut;
import com.rennonor.SchoolDiary.pojo.CheckOut;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A cart goes to the school, or to an address picked state, city and pin from the vendor's lists; the
 * checked cart opens the payment summary; a form with no name is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryAddressActivityTest extends StandInTest {

    private static DeliveryAddressActivity open(String deliverTo) {
        Context c = RuntimeEnvironment.getApplication();
        // The logged-in id and the id given to forUser must both be 201, so the activity reads the
        // user stored just below.
        AppRennonor.setLoggedInUserId(201L);
        // The parent's first and last names are later joined as "Ravi Parent" in the address, and
        // the phone's national number becomes its mobileNumber.
        UserPreferenceManager.Companion.forUser(201, c).setCurrentUser(new Gson().fromJson(
                "{\"id\":201,\"firstName\":\"Ravi\",\"lastName\":\"Parent\",\"role\":\"user\",\"email\":\"parent@school.test\","
                        + "\"phone\":{\"countryCode\":\"91\",\"nationalNumber\":\"9876543210\"}}", UserResponse.class));
        // "deliverTo" is "School" or "Address" in these tests. The cart goes under "WhichScreen"
        // and vendor 1 under "vendorId", which the payment intent must pass on.
        Intent i = new Intent(c, DeliveryAddressActivity.class)
                .putExtra("child_details", new Gson().fromJson("{\"id\":301,\"firstName\":\"Mira\"}", Child.class))
                .putExtra("vendorId", 1L)
                .putExtra("deliverTo", deliverTo)
                .putExtra("WhichScreen", cart());
        return Robolectric.buildActivity(DeliveryAddressActivity.class, i).setup().get();
    }

    /** Two school shirts (price id 621, 425.0 each) for Mira. */
    private static CartCheckOut cart() {
        // Two units at 425.0 each give the 850.0 cart amount asserted in the school test.
        return new Gson().fromJson("{\"childId\":301,\"skus\":[{\"quantity\":2,\"skuPriceId\":621}]}", CartCheckOut.class);
    }

    /** The order that the cart check made on the stand-in (the last one). */
    private JsonObject order() {
        JsonArray orders = backend.get("/api/store/myorders").getAsJsonArray();
        // Takes the last entry, size() - 1, as the order this checkout made; an empty list would
        // fail here with an index exception.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }

    private static CheckOut paymentSummaryOpened(DeliveryAddressActivity a) throws Exception {
        // peek leaves the intent queued until it appears, then getNextStartedActivity removes it
        // from the queue.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent summary = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentGatewaySelectionActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(1L, summary.getLongExtra("vendorId", 0));
        // The payment summary is passed as a Serializable CheckOut under "tag_ids".
        return (CheckOut) summary.getSerializableExtra("tag_ids");
    }

    @Test
    public void cartDeliveredToTheSchoolGoesToPayment() throws Exception {
        DeliveryAddressActivity a = open("School");
        // deliveredAddress2 is the school delivery button. It needs no address form, so the order
        // is placed straight away.
        a.findViewById(R.id.deliveredAddress2).performClick();
        CheckOut checkOut = paymentSummaryOpened(a);
        // Cart amount 850.0 is 2 × 425.0; the total of 900.0 is taken as given by the summary.
        assertEquals(850.0, checkOut.getCartAmount(), 0.0);
        assertEquals(900.0, checkOut.getTotalAmount(), 0.0);
        assertEquals(order().get("orderId").getAsLong(), checkOut.getOrderId());
        // A school delivery is recorded with isDeliverToAddress false.
        assertFalse(order().get("isDeliverToAddress").getAsBoolean());
    }

    @Test
    public void cartDeliveredToAnAddressSendsIt() throws Exception {
        DeliveryAddressActivity a = open("Address");
        Spinner states = a.findViewById(R.id.stateSpinner);
        // The three lists fill one after another, each after the previous selection, so each
        // spinner is awaited until it holds two entries before index 1 is picked.
        waitFor(() -> states.getCount() == 2);
        states.setSelection(1);
        Spinner cities = a.findViewById(R.id.citySpinner);
        waitFor(() -> cities.getCount() == 2);
        cities.setSelection(1);
        Spinner pins = a.findViewById(R.id.pincodeSpinner);
        waitFor(() -> pins.getCount() == 2);
        pins.setSelection(1);
        ((EditText) a.findViewById(R.id.flatNoText)).setText("12B");
        ((EditText) a.findViewById(R.id.colonyText)).setText("MG Road");
        // The address button is clicked only once btnCancel is shown, which waits for the form to
        // be ready.
        waitFor(() -> a.findViewById(R.id.btnCancel).isShown());

        a.findViewById(R.id.deliveredAddress).performClick();
        long orderId = paymentSummaryOpened(a).getOrderId();
        assertEquals(order().get("orderId").getAsLong(), orderId);
        JsonObject address = order().getAsJsonObject("deliveryAddress");
        // Name and mobile number come from the stored user, and city, state and pincode come from
        // the three spinner selections.
        assertEquals("Ravi Parent", address.get("fullName").getAsString());
        assertEquals("9876543210", address.get("mobileNumber").getAsString());
        assertEquals("Bengaluru", address.get("city").getAsString());
        assertEquals("Karnataka", address.get("state").getAsString());
        assertEquals("560001", address.get("pincode").getAsString());
    }

    @Test
    public void addressWithoutANameIsRefused() throws Exception {
        DeliveryAddressActivity a = open("Address");
        ((EditText) a.findViewById(R.id.nameText)).setText(" ");
        a.findViewById(R.id.deliveredAddress).performClick();
        assertEquals("Please enter the full name", ((TextInputLayout) a.findViewById(R.id.nameInputLayout)).getError().toString());
        // Being refused means no activity was started at all, not even the payment summary.
        assertTrue(shadowOf(a).peekNextStartedActivity() == null);
    }
}
