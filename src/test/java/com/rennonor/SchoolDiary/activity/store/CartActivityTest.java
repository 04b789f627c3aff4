/*
 * Exercises the store cart against the test backend. open signs in a user with two children, then
 * adds two of a sku to one child's cart through the store task. It waits for that task to finish,
 * opens the cart screen for that child and vendor, and waits for the single row to load and lay
 * out. The tests then change the quantity and check out to delivery, remove the row, or go through
 * a configurable delivery form. That form is driven over its Flutter method channel and ends in
 * payment selection, with the backend's stored orders checked along the way.
 */
package com.rennonor.SchoolDiary.activity.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.AppRennonor;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.FlutterStoreDynamicFieldsActivity;
import com.rennonor.SchoolDiary.async.StoreTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.pojo.CartAdd;
import com.rennonor.SchoolDiary.pojo.CartCheckOut;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The catalogue cart: the server's rows with their total, a quantity changed, a row removed, and the checkout to the address. */
@RunWith(RobolectricTestRunner.class)
public class CartActivityTest extends StandInTest {

    /** Mira's cart at the school store after the product screen added two T-shirts in M (sku 712). */
    private CartActivity open() throws Exception {
        // Vendor 1 is the school store; the user's first child and sku 712 are used.
        return open(Family.MIRA, 712, 1L);
    }

    /** The child's cart at the vendor after the product screen added two of the sku. */
    private CartActivity open(String child, long sku, long vendorId) throws Exception {
        // User 201 has two children; either one may be passed in as child.
        Family.signedIn(201L, "user", Family.MIRA, Family.KABIR);
        CartAdd add = new CartAdd();
        add.setChildId(Family.child(child).getId());
        add.setSkuId(sku);
        add.setQuantity(2);
        // Adds quantity 2 of the sku for user 201 at the vendor. The await waits for the task to
        // finish, so the server cart already holds the row when the screen loads.
        TaskExecutor.execute(new StoreTask.AddProductToCartTask(RuntimeEnvironment.getApplication(), answering, Collections.singletonList(add), 201L, vendorId));
        await(1);
        // The screen learns whose cart and which vendor only from these two extras; the removal
        // test reopens it with this same intent.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CartActivity.class)
                .putExtra("child_details", Family.child(child)).putExtra("vendorId", vendorId);
        CartActivity a = Robolectric.buildActivity(CartActivity.class, i).setup().get();
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        // Waits for one loaded row and for the progress view to hide; checking the row count alone
        // could pass while a request is still running.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1 && a.findViewById(R.id.progressView).getVisibility() == View.GONE);
        layOut(rows);
        return a;
    }

    /** Measures and lays the view out on a 1000 x 2000 screen, as its window would. */
    private static void layOut(View view) {
        // Exact specs give the views a real size, so that rows are attached and getChildAt returns
        // them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 2000);
    }

    /** The next screen that the activity starts (past a permission request). */
    private static Intent nextScreen(CartActivity a) throws InterruptedException {
        // A one-slot array lets the lambda keep the first intent it finds. Once set, the condition
        // short-circuits, so a later poll returning null cannot clear it.
        Intent[] next = {null};
        waitFor(() -> next[0] != null || (next[0] = Family.nextScreen(a)) != null);
        return next[0];
    }

    private static View row(CartActivity a) {
        // Returns the first attached row view, which exists only after layOut.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(0);
    }

    @Test
    public void quantityChangedAndCheckedOutToTheAddress() throws Exception {
        CartActivity a = open();
        assertEquals("School T-shirt", ((TextView) row(a).findViewById(R.id.productName)).getText().toString());
        // Two shirts total 700, so one costs 350.
        assertTrue(((TextView) a.findViewById(R.id.totalPrice)).getText().toString().contains("700"));

        ((Spinner) row(a).findViewById(R.id.quantity)).setSelection(2);
        // Spinner position 2 is quantity 3, as the checkout later asserts, and 3 × 350 gives 1050.
        // Both the grouped and plain forms are accepted, since the number format may add a
        // separator.
        layOut(a.findViewById(R.id.recyclerView));
        waitFor(() -> ((TextView) a.findViewById(R.id.totalPrice)).getText().toString().contains("1,050")
                || ((TextView) a.findViewById(R.id.totalPrice)).getText().toString().contains("1050"));
        // The quantity change makes a request, so checkout waits for the progress view to hide.
        waitFor(() -> a.findViewById(R.id.progressView).getVisibility() == View.GONE);

        a.findViewById(R.id.checkOut).performClick();
        Intent address = nextScreen(a);
        assertEquals(DeliveryAddressActivity.class.getName(), address.getComponent().getClassName());
        // The cart for delivery travels in the WhichScreen extra.
        CartCheckOut cart = (CartCheckOut) address.getSerializableExtra("WhichScreen");
        assertEquals(3, new Gson().toJsonTree(cart).getAsJsonObject().getAsJsonArray("skus").get(0).getAsJsonObject().get("quantity").getAsInt());
        // Index 1 is the second stored order, the one this checkout created, and its total is
        // checked as stored by the backend.
        assertEquals(1100.0, backend.get("/api/store/myorders").getAsJsonArray().get(1).getAsJsonObject().get("totalPrice").getAsDouble(), 0.0);
    }

    @Test
    public void removedRowLeavesTheCartEmpty() throws Exception {
        CartActivity a = open();
        row(a).findViewById(R.id.removeButton).performClick();
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 0);
        // Removal also empties the local cart for child 301 at vendor 1, not just the list.
        assertTrue(AppRennonor.getSqliteHelper(201L).mOpenHelper.getAllCartProduct(false, 301, 1).isEmpty());

        // Reopening with the same intent shows the empty state and hides the bottom sheet, which
        // confirms the server cart is empty too.
        CartActivity again = Robolectric.buildActivity(CartActivity.class, a.getIntent()).setup().get();
        waitFor(() -> again.findViewById(R.id.progressView).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.bottomSheet).getVisibility());
    }

    @Test
    public void configurableDeliveryGoesThroughTheFormToTheSummary() throws Exception {
        CartActivity a = open(Family.KABIR, 771, 3L); // The Jungle Book at Kabir's book shop, whose checkout answers "configurable"
        a.findViewById(R.id.checkOut).performClick();
        Intent formIntent = nextScreen(a);
        assertEquals(FlutterStoreDynamicFieldsActivity.class.getName(), formIntent.getComponent().getClassName());
        FlutterStoreDynamicFieldsActivity form = Robolectric.buildActivity(FlutterStoreDynamicFieldsActivity.class, formIntent).setup().get();
        // The channel replies through a callback, so the reply is held in a one-slot array that
        // the test polls.
        Object[] answer = new Object[1];
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object value) { answer[0] = value; }
            public void notImplemented() { answer[0] = "not implemented"; }
        };
        // The form asks which products are in the order; it answers with product id 704, not sku
        // 771.
        form.getFlutterEngine().getDartExecutor().send("schooldiary.store.deliverto", new MethodCall("getProductIds", null), result);
        waitFor(() -> answer[0] != null);
        assertEquals(Collections.singletonList(704L), answer[0]);

        answer[0] = null;
        // The filled-in delivery fields are sent as a JSON array of name and value pairs.
        form.getFlutterEngine().getDartExecutor().send("schooldiary.store.deliverto",
                new MethodCall("send", "[{\"name\":\"Class teacher\",\"value\":\"Ms Rao\"}]"), result);
        // Sending completes asynchronously, so the test waits until the form starts its next
        // screen.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(true, answer[0]);
        Intent summary = shadowOf(form).getNextStartedActivity();
        assertEquals(PaymentGatewaySelectionActivity.class.getName(), summary.getComponent().getClassName());
        // The form finishes itself once it hands over to payment selection.
        assertTrue(form.isFinishing());
        JsonArray orders = backend.get("/api/store/myorders").getAsJsonArray(); // the cart's check and the form's: one order
        assertEquals(2, orders.size());
        // The second stored order carries the form's field value, so the fields reached the server
        // order.
        assertEquals("Ms Rao", orders.get(1).getAsJsonObject().getAsJsonArray("deliverToFields").get(0).getAsJsonObject().get("value").getAsString());
    }
}
