package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.async.StoreTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A product of the catalogue with a size and a colour picked is added to the child's cart at the vendor. */
@RunWith(RobolectricTestRunner.class)
public class StoreProductDetailsActivityTest extends StandInTest {

    /** Lays the chips' list out and taps the view of that id in the chip at that position. */
    private static void tap(RecyclerView chips, int position, int id) {
        // A RecyclerView creates its item views only during layout. Without this fixed 1000×200
        // measure and layout, getChildAt would return null.
        chips.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chips.layout(0, 0, 1000, 200);
        // Position counts among laid-out children; with only a few chips in 1000 px, all of them
        // are on screen.
        chips.getChildAt(position).findViewById(id).performClick();
    }

    @Test
    public void productWithSizeAndColourIsAddedToTheCart() throws Exception {
        Family.signedIn(201L, "user", Family.MIRA);
        StoreProduct shirt = new Gson().fromJson(backend.get("/api/store/products").getAsJsonArray().get(0), StoreProduct.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreProductDetailsActivity.class)
                .putExtra("storeProduct", shirt).putExtra("Child", Family.child(Family.MIRA)).putExtra("vendorId", 1L);
        ActivityController<StoreProductDetailsActivity> screen = Robolectric.buildActivity(StoreProductDetailsActivity.class, i).setup().visible();
        // Everything after this runs on the recreated activity, so the state must survive
        // recreation.
        screen.recreate(); // turned: the system makes the product's page again
        StoreProductDetailsActivity a = screen.get();
        // The lists are rebound after recreation, so the test waits for the size list's adapter
        // before tapping.
        waitFor(() -> a.findViewById(R.id.sizeHorizontalScrollView) != null
                && ((RecyclerView) a.findViewById(R.id.sizeHorizontalScrollView)).getAdapter() != null);
        tap(a.findViewById(R.id.sizeHorizontalScrollView), 1, com.rennonor.R.id.title);
        // Waits for the colour list's adapter before tapping in it.
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.colorHorizontalScrollView)).getAdapter() != null);
        tap(a.findViewById(R.id.colorHorizontalScrollView), 1, R.id.layout);
        a.findViewById(R.id.addToCart).performClick();
        // The add writes to the local cart; the test polls until child 301 at vendor 1 has one
        // item.
        waitFor(() -> a.db.getCartCount(301, 1) == 1);

        // Fetches the cart for child 301, user 201, vendor 1 through StandInTest's answering
        // callback; await(1) blocks until one answer arrives.
        TaskExecutor.execute(new StoreTask.GetAllCartProductTask(a, answering, 301, 201L, 1L));
        await(1);
        JsonArray skus = new JsonParser().parse(answers.get(0)).getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("skus");
        // 714 is the SKU the test expects for the second size and second colour picked.
        assertEquals(714, skus.get(0).getAsJsonObject().get("id").getAsLong());
        assertEquals(1, skus.get(0).getAsJsonObject().get("quantity").getAsInt());
    }
}
