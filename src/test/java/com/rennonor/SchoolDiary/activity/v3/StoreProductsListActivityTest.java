package com.rennonor.SchoolDiary.activity.v3;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.Family;
import com.rennonor.SchoolDiary.adapter.StorePagedListAdapter;
import com.rennonor.SchoolDiary.tasks.StandInTest;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The school store's catalogue: its categories, the first category's products, and a search within it. */
@RunWith(RobolectricTestRunner.class)
public class StoreProductsListActivityTest extends StandInTest {

    @Test
    public void categoriesProductsAndSearch() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Family.signedIn(201L, "user", Family.MIRA);
        UserPreferenceManager.Companion.forUser(201, RuntimeEnvironment.getApplication()).setStoreNormalFlow(true);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), StoreProductsListActivity.class)
                .putExtra("child_details", Family.child(Family.MIRA)).putExtra("vendorId", 1L).putExtra("vendorName", "School Store");
        StoreProductsListActivity a = Robolectric.buildActivity(StoreProductsListActivity.class, i).setup().get();
        Spinner categories = a.findViewById(R.id.categorySpinner);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2);
        // The spinner hears its first category when it lays out, as on the screen.
        categories.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        categories.layout(0, 0, 1000, 100);
        RecyclerView products = a.findViewById(R.id.recyclerView);
        waitFor(() -> products.getAdapter().getItemCount() == 2);

        AutoCompleteTextView search = a.findViewById(R.id.autoCompleteText);
        search.setText("short");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = a.findViewById(R.id.searchRecyclerView);
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        assertEquals("School shorts", ((StorePagedListAdapter) found.getAdapter()).getCurrentList().get(0).getTitle());
    }
}
