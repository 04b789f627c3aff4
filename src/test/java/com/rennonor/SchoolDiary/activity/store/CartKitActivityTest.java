/*
 * Runs the uniform kit flow on real screens under Robolectric. kitVendorPicked signs the family in
 * and turns on the kit-flow preferences. It then opens VendorListActivity with two vendors, taps
 * the second one, and returns the intent that tap starts. kitCart builds CartKitActivity from that
 * intent and waits until it has finished loading, so every test begins from a loaded kit cart. The
 * tests then check the checkout intent, the optional-item sheet, or the add menu item after a
 * sibling's kit is picked. Results that arrive asynchronously are polled with waitFor rather than
 * read once.
 */
package com.rennonor.SchoolDiary.activity.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.activity.v3.VendorListActivity;
import com.rennonor.SchoolDiary.pojo.CartCheckOut;
import com.rennonor.SchoolDiary.pojo.StoreVendor;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The uniform kit vendor picked from the store's vendors opens its kit cart (the kit's in-stock rows); Check out takes the kit to the
 * address; Add offers the optional items not in the kit cart, and one added in its size joins the kit cart.
 */
@RunWith(RobolectricTestRunner.class)
public class CartKitActivityTest extends StandInTest {

    @Test
    public void kitVendorPickedFromTheGridIsCheckedOutToTheAddress() throws Exception {
        CartKitActivity a = kitCart();
        // Checkout finishes off the main thread, so the started intent is polled. The one-element
        // array lets the lambda keep the first non-null intent, and the short-circuit stops
        // nextScreen from being called again once it is set.
        a.findViewById(R.id.checkOut).performClick();
        Intent[] next = {null};
        waitFor(() -> next[0] != null || (next[0] = Family.nextScreen(a)) != null);
        assertEquals(DeliveryAddressActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("isFromKit", false));
        // The kit checkout is passed as a Serializable under the "WhichScreen" key, next to the
        // "isFromKit" flag checked above.
        CartCheckOut kit = (CartCheckOut) next[0].getSerializableExtra("WhichScreen");
        // CartCheckOut is turned into a Gson tree so the first sku's quantity can be read without
        // its getters; Mira's kit row is expected to carry 2.
        assertEquals(2, new Gson().toJsonTree(kit).getAsJsonObject().getAsJsonArray("skus").get(0).getAsJsonObject().get("quantity").getAsInt());
        // Reads the entry at index 1 of the orders recorded for /api/store/myorders, not the last
        // one. With a delta of 0.0 its totalPrice must be exactly 850.0.
        assertEquals(850.0, backend.get("/api/store/myorders").getAsJsonArray().get(1).getAsJsonObject().get("totalPrice").getAsDouble(), 0.0);
    }

    @Test
    public void optionalItemAddedFromTheSheetJoinsTheKitCart() throws Exception {
        CartKitActivity a = kitCart();
        // The handler is called directly with a RoboMenuItem. This skips inflating and tapping the
        // toolbar menu, so the item does not need to be visible here.
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_add));
        // Idling the main looper commits the bottom sheet's fragment transaction; without it
        // findFragmentByTag would return null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView offered = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("BottomSheet Fragment"))
                .getDialog().findViewById(R.id.recyclerViewList);
        // Only one item is offered, the optional sweater that is not yet in the kit cart.
        assertEquals(1, offered.getAdapter().getItemCount());
        View sweater = offered.getLayoutManager().findViewByPosition(0);
        assertEquals("Kit sweater", ((TextView) sweater.findViewById(R.id.productName)).getText().toString());
        sweater.findViewById(R.id.addButton).performClick();
        // The add button opens the size dialog through another fragment transaction, which also
        // needs the looper idled before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment size = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("CartCustomizeKitListDialogFragment");
        assertEquals("Add", ((TextView) size.requireView().findViewById(R.id.title)).getText().toString());
        Thread.sleep(5000); // the kit cart reloads the kit from 5 s after it opened (by the wall clock, which Calendar reads)
        size.requireView().findViewById(R.id.doneButton).performClick();
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        // Done adds the sweater in its size; the list grows from the kit's one row to two
        // asynchronously, so the count is awaited.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
    }

    /** Her brother's kit, stored when the kit vendor is picked for him, leaves Mira's whole: her kit cart still offers its optional item. */
    @Test
    public void aSiblingsKitLeavesTheChildsKitWhole() throws Exception {
        CartKitActivity a = kitCart();
        // Picking the kit vendor for Kabir runs the whole vendor-grid flow again while Mira's kit
        // cart stays open, so his kit is stored alongside hers.
        kitVendorPicked(Family.KABIR);
        // The add item's visibility is recomputed only when setMenuItemVisible is called, so it is
        // called after Kabir's kit is stored. The item must still be visible, because Mira's
        // optional item is still missing from her cart.
        a.setMenuItemVisible();
        assertTrue(((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_add).isVisible());
    }

    private CartKitActivity kitCart() throws Exception {
        Intent kitCart = kitVendorPicked(Family.MIRA);
        CartKitActivity a = Robolectric.buildActivity(CartKitActivity.class, kitCart).setup().get();
        RecyclerView rows = a.findViewById(R.id.recyclerView);
        // The adapter is attached later, so it is null-checked first. One row is Mira's in-stock
        // kit row, and the gone progress view shows that loading has ended.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1 && a.findViewById(R.id.progressView).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bottomSheet).getVisibility());
        return a;
    }

    /** The store's vendor grid, for the child, with the kit vendor picked: the kit cart it opens. */
    private Intent kitVendorPicked(String child) throws Exception {
        // User 201 is signed in with both children, so a later call for Kabir reuses the same
        // user.
        Family.signedIn(201L, "user", Family.MIRA, Family.KABIR);
        // The kit-flow flags are stored per user, so they must be set for the same id 201 that was
        // signed in; otherwise the vendor grid would not take the kit path.
        UserPreferenceManager prefs = UserPreferenceManager.Companion.forUser(201, RuntimeEnvironment.getApplication());
        prefs.setStoreKitFlow(true);
        prefs.setStoreKitFlowOptional(true);
        // Two vendors are given in grid order: "School Store" with id 1 at position 0 and "Uniform
        // Kit" with id 2 at position 1.
        ArrayList<StoreVendor> vendors = new Gson().fromJson("[{\"id\":1,\"name\":\"School Store\"},{\"id\":2,\"name\":\"Uniform Kit\"}]",
                new TypeToken<ArrayList<StoreVendor>>() {}.getType());
        VendorListActivity store = Robolectric.buildActivity(VendorListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                VendorListActivity.class).putExtra("storeProducts", vendors).putExtra("child_details", Family.child(child))).setup().get();
        RecyclerView grid = store.findViewById(R.id.recyclerView);
        // Robolectric lays out nothing on its own. Measuring at 1000×2000 and laying out creates
        // the grid's child views, without which getChildAt(1) would be null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 2000);
        // Child 1 is the "Uniform Kit" tile, and the intent it starts must carry vendorId 2.
        grid.getChildAt(1).findViewById(R.id.parentLayout).performClick();
        Intent[] opened = {null};
        waitFor(() -> opened[0] != null || (opened[0] = Family.nextScreen(store)) != null);
        Intent kitCart = opened[0];
        assertEquals(CartKitActivity.class.getName(), kitCart.getComponent().getClassName());
        assertEquals(2L, kitCart.getLongExtra("vendorId", 0));
        return kitCart;
    }
}
