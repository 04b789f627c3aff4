/*
 * Walks the store catalogue of StoreProductsListActivity for parent 201 and child MIRA at vendor 1
 * with the normal store flow on. Once the category spinner holds two entries, the test switches
 * categories and counts the product rows. It taps a row and checks the started product page, then
 * runs a search and checks the first hit. Lists fill asynchronously, so each count is polled with
 * waitFor.
 */
package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The catalogue: a category's products, a search within it, and a product tapped opens its page. */
@RunWith(RobolectricTestRunner.class)
public class StoreProductsListActivityTest extends StandInTest {

    /** Picks the spinner's item as a finger does: the spinner hears it when it lays out. */
    private static void pick(Spinner spinner, int position) {
        // setSelection alone does not call the spinner's listener here; the listener fires during
        // the layout that follows.
        spinner.setSelection(position);
        spinner.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        spinner.layout(0, 0, 1000, 100);
    }

    @Test
    public void categorySearchAndProductTapped() throws Exception {
        // Product images load through Picasso, which needs its provider registered before the
        // screen starts.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Family.signedIn(201L, "user", Family.MIRA);
        // Turns on the normal store flow for user 201 before the activity reads it.
        UserPreferenceManager.Companion.forUser(201, RuntimeEnvironment.getApplication()).setStoreNormalFlow(true);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreProductsListActivity.class)
                .putExtra("child_details", Family.child(Family.MIRA)).putExtra("vendorId", 1L).putExtra("vendorName", "School Store");
        StoreProductsListActivity a = Robolectric.buildActivity(StoreProductsListActivity.class, i).setup().visible().get();
        Spinner categories = a.findViewById(R.id.categorySpinner);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2);
        RecyclerView products = a.findViewById(R.id.recyclerView);
        // Category 1 lists two products and category 0 lists three; switching back shows the list
        // refreshes per category.
        pick(categories, 1);
        waitFor(() -> products.getChildCount() == 2);
        pick(categories, 0);
        waitFor(() -> products.getChildCount() == 3);
        // The row at index 1 of category 0 is the shorts.
        products.getChildAt(1).performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals("School shorts", ((StoreProduct) details.getSerializableExtra("storeProduct")).getTitle());

        AutoCompleteTextView search = a.findViewById(R.id.autoCompleteText);
        search.setText("short");
        // The search runs on the IME search action, not on each typed letter; "short" matches two
        // products.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = a.findViewById(R.id.searchRecyclerView);
        waitFor(() -> found.getChildCount() == 2);
        // The shorts come first among the search results.
        found.getChildAt(0).performClick();
        assertEquals("School shorts", ((StoreProduct) shadowOf(a).getNextStartedActivity().getSerializableExtra("storeProduct")).getTitle());
    }
}
