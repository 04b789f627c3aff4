/*
 * Checks the store screen for one vendor's products. A signed-in parent opens the screen with a
 * child and vendor id 1, and the grid is filled asynchronously with the products of the first
 * category the server returns. The test waits for the rows to appear, checks the first row's
 * title, then taps that row and inspects the intent it starts. That intent should open the product
 * details screen and carry the tapped product.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static com.rennonor.SchoolDiary.activity.Family.MIRA;
import static com.rennonor.SchoolDiary.activity.Family.child;
import static com.rennonor.SchoolDiary.activity.Family.signedIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.squareup.picasso.PicassoProvider;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.tasks.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The vendor's categories come from the school, the first one's products fill the grid, a product opens its page. */
@RunWith(RobolectricTestRunner.class)
public class StoreVerticalViewActivityTest extends StandInTest {

    @Test
    public void categorysProductsOpenTheirPage() throws Exception {
        // Registers Picasso's content provider, which Picasso takes its context from, before any
        // grid row asks it to load an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        signedIn(201, "user", MIRA);
        // The child and the vendor id travel as intent extras, so they must be set before the
        // activity is built and set up.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreVerticalViewActivity.class)
                .putExtra("child_details", child(MIRA)).putExtra("vendorId", 1L);
        StoreVerticalViewActivity a = Robolectric.buildActivity(StoreVerticalViewActivity.class, i).setup().get();
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        // The products arrive asynchronously, so waitFor polls until both products of the category
        // have row views in the grid; asserting earlier would find an empty grid.
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals("School T-shirt", ((TextView) grid.getChildAt(0).findViewById(R.id.textTitle)).getText().toString());
        grid.getChildAt(0).performClick();
        // getNextStartedActivity consumes the intent that the row click recorded, so it can be
        // read only once per click.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(StoreProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The product is passed to the details screen as a Serializable extra under
        // "storeProduct"; id 701 is the product in the first row.
        assertEquals(701, ((StoreProduct) next.getSerializableExtra("storeProduct")).getId());
    }
}
