/*
 * Opens OrderDetailsActivity with a MyOrders order in the "tag_ids" extra and a Child in
 * "child_details", after signing in user 201 and storing it as the current user. The first test
 * builds the order from inline JSON and reads the summary and product rows; the second takes the
 * backend's first order, opens the delivery sheet, clicks its one challan and then recreates the
 * screen while the sheet shows.
 */
package com.rennonor.SchoolDiary.activity.store;

import static com.rennonor.SchoolDiary.tasks.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.fragments.DeliveryDetailsBottomSheet;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MyOrders;
import com.rennonor.SchoolDiary.pojo.UserResponse;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * An order shows its number, state and total, and its products with their price; one that can't be returned offers no return.
 * An order's delivery challans show in its delivery sheet, each with its state and products; one opens its tracking link.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest extends StandInTest {

    @Test
    public void orderShowsItsSummaryAndProducts() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The signed-in id and the user's preferences are set before the activity is built, so
        // setup sees user 201.
        AppRennonor.setLoggedInUserId(201L);
        UserPreferenceManager.Companion.forUser(201, c).setCurrentUser(new Gson().fromJson(
                "{\"id\":201,\"firstName\":\"Ravi\",\"role\":\"user\"}", UserResponse.class));
        // One product with a single SKU of quantity 2 at 425.0, and an order total of 900.0.
        MyOrders order = new Gson().fromJson("{\"orderId\":801,\"orderNumber\":1001,\"orderDate\":\"2026-07-12T16:40:00\","
                + "\"status\":\"placed\",\"orderStatusText\":\"Order placed\",\"paymentMethod\":\"Online\",\"totalPrice\":900.0,"
                + "\"products\":[{\"title\":\"School shirt\",\"attributes\":[],\"skus\":[{\"quantity\":2,\"price\":{\"price\":425.0}}]}]}", MyOrders.class);
        Intent i = new Intent(c, OrderDetailsActivity.class).putExtra("tag_ids", order)
                .putExtra("child_details", new Gson().fromJson("{\"id\":301,\"firstName\":\"Mira\"}", Child.class));
        OrderDetailsActivity a = Robolectric.buildActivity(OrderDetailsActivity.class, i).setup().get();
        assertEquals("Order no. 1001", ((TextView) a.findViewById(R.id.orderNumber)).getText().toString());
        assertEquals("Order placed", ((TextView) a.findViewById(R.id.orderStatus)).getText().toString());
        // The total shows totalPrice as a double's text, hence "900.0" and not "900".
        assertEquals("900.0", ((TextView) a.findViewById(R.id.orderTotal)).getText().toString());
        RecyclerView products = a.findViewById(R.id.recyclerView);
        // Product rows are bound after setup, so this waits for the single row before reading it.
        waitFor(() -> products.getChildCount() == 1);
        assertEquals("School shirt", ((TextView) products.getChildAt(0).findViewById(R.id.productName)).getText().toString());
        // The price column shows the SKU's unit price, 425.0, not quantity times price, which
        // would be 850.0.
        assertEquals("425.0", ((TextView) products.getChildAt(0).findViewById(R.id.priceValue)).getText().toString());
        // For this placed order the row's select control is hidden.
        assertEquals(View.GONE, products.getChildAt(0).findViewById(R.id.pdSelect).getVisibility());
    }

    @Test
    public void orderShowsItsDeliveryChallans() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        AppRennonor.setLoggedInUserId(201L);
        UserPreferenceManager.Companion.forUser(201, c).setCurrentUser(new Gson().fromJson("{\"id\":201,\"role\":\"user\"}", UserResponse.class));
        // The order comes from the first entry of the backend's /api/store/myorders, so the
        // challans the sheet shows are those the backend holds for that order.
        MyOrders order = new Gson().fromJson(backend.get("/api/store/myorders").getAsJsonArray().get(0), MyOrders.class);
        Intent i = new Intent(c, OrderDetailsActivity.class).putExtra("tag_ids", order)
                .putExtra("child_details", new Gson().fromJson("{\"id\":301,\"firstName\":\"Mira\"}", Child.class));
        // The controller is kept, not just the activity, because the test recreates the screen at
        // the end.
        ActivityController<OrderDetailsActivity> screen = Robolectric.buildActivity(OrderDetailsActivity.class, i).setup();
        OrderDetailsActivity a = screen.get();
        View deliveryDetails = a.findViewById(R.id.deliveryDetails);
        // The delivery-details view becomes visible only after loading, and clicking it earlier
        // would do nothing observable here.
        waitFor(() -> deliveryDetails.getVisibility() == View.VISIBLE);
        deliveryDetails.performClick();
        // The sheet is shown through the fragment manager and committed asynchronously, so it is
        // looked up by its tag only once it exists.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("deliveryDetails") != null);
        DeliveryDetailsBottomSheet sheet = (DeliveryDetailsBottomSheet) a.getSupportFragmentManager().findFragmentByTag("deliveryDetails");
        // The challan rows live in the sheet's dialog window, not in the activity's layout, so
        // they are found through getDialog.
        RecyclerView challans = sheet.getDialog().findViewById(R.id.recyclerViewList);
        waitFor(() -> challans.getChildCount() == 1);
        View challan = challans.getChildAt(0);
        assertEquals("Challan DC-901", ((TextView) challan.findViewById(R.id.challanNumber)).getText().toString());
        assertEquals("Delivered", ((TextView) challan.findViewById(R.id.challanStatus)).getText().toString());
        assertEquals("School T-shirt", ((TextView) challan.findViewById(R.id.challanProducts)).getText().toString());
        // Clicking the challan both starts an ACTION_VIEW intent for its tracking link and
        // dismisses the sheet; getNextStartedActivity also takes that intent off the queue.
        challan.performClick();
        Intent track = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, track.getAction());
        assertEquals("https://courier.example/track/DC-901", track.getDataString());
        assertFalse(sheet.getDialog() != null && sheet.getDialog().isShowing());

        // turned while the sheet shows: the system makes the screen again, and the sheet, whose challans aren't kept, closes
        deliveryDetails.performClick();
        // Idling the main looper lets the sheet's show complete before the recreate, and the
        // second idle lets the recreated screen settle before the fragment manager is checked.
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("deliveryDetails"));
    }
}
