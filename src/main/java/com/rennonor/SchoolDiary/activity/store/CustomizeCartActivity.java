/*
 * Sets up a list screen whose rows are all handled by CustomizeKitProductAdapter. The activity
 * only reads the product list, the cart row and the add flag from the intent and hands them over
 * with the user id. The adapter also gets this screen's progress view.
 */
package com.rennonor.SchoolDiary.activity.store;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.CustomizeKitProductAdapter;
import com.rennonor.SchoolDiary.pojo.Cart;
import com.rennonor.SchoolDiary.pojo.StoreProduct;

import java.util.List;

/**
 * A kit cart row's product ("storeProducts") with its sizes and colours to choose, for the row
 * ("tag_ids") being customized or added ("isAdd"); a product's details open from its row.
 */
public class CustomizeCartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customize_cart_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        // The cast is unchecked; the list is whatever was serialized under "storeProducts".
        List<StoreProduct> storeProducts = (List<StoreProduct>) getIntent().getSerializableExtra("storeProducts");
        Cart cart = (Cart) getIntent().getSerializableExtra("tag_ids");
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A missing "isAdd" extra means false, so the adapter is told the row is not being added.
        CustomizeKitProductAdapter adapter = new CustomizeKitProductAdapter(this, storeProducts, cart, getIntent().getBooleanExtra("isAdd", false), loggedInUserId);
        // The progress view is set on the adapter's public field after construction and before
        // setAdapter, so it is in place before any row is bound.
        adapter.progressView = (ProgressView) findViewById(R.id.progressView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item is reported as handled; only home closes the screen.
        return true;
    }
}
