/*
 * Loads a child's orders once, when the screen is created, through a background store task, and
 * renders whatever myOrdersListener receives. The listener hides the progress view in each outcome
 * and then either hands the parsed list to MyOrdersAdapter or shows the empty text. Nothing
 * reloads the list on resume, so the screen shows the answer from its first load.
 */
package com.rennonor.SchoolDiary.activity.store;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.MyOrdersAdapter;
import com.rennonor.SchoolDiary.async.StoreTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MyOrders;

import java.util.ArrayList;
import java.util.List;

/**
 * A child's store orders ("child_details"), newest as the server sends them, each opening its
 * details; opened from the store's menus, the vendor list and after a store payment.
 */
public class MyOrdersActivity extends BaseActivity {

    /**
     * Required: its name fills the subtitle and its id selects the orders, and it is also handed
     * to the adapter for each row.
     */
    private Child child;
    private RecyclerView recyclerView;
    private TextView txtNoData;
    private ProgressView progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_orders_activity);
        child = (Child) getIntent().getSerializableExtra("child_details");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.my_orders));
        toolbar.setSubtitle(child.getFullName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtNoData = findViewById(R.id.txtNoData);
        progressView = findViewById(R.id.progressView);
        // The progress view is started here and stopped in every listener callback.
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        // The answer arrives in myOrdersListener; this is the only request the screen makes.
        TaskExecutor.execute(new StoreTask.GetAllMyOrdersTask(this, myOrdersListener, child.getId(), loggedInUserId));
    }

    CustomListener.StringListener myOrdersListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long forUserId) {
            progressView.stop();
            progressView.setVisibility(View.GONE);
            // Gson gives null for an empty body, which is handled in the check below along with an
            // empty list.
            List<MyOrders> myOrders = new Gson().fromJson(response, new TypeToken<ArrayList<MyOrders>>() {
            }.getType());
            // With no orders the list gets no adapter at all, and only the empty text is shown.
            if (myOrders != null && myOrders.size() > 0) {
                txtNoData.setVisibility(View.GONE);
                // A new adapter is set for each answer, holding the parsed orders and the child.
                recyclerView.setAdapter(new MyOrdersAdapter(MyOrdersActivity.this, myOrders, child));
            } else {
                txtNoData.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onUnauthorized() {
            progressView.stop();
            progressView.setVisibility(View.GONE);
            // The empty text is left hidden here, so an unauthorized answer shows only the toast.
            Toast.makeText(MyOrdersActivity.this, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(String msg) {
            progressView.stop();
            progressView.setVisibility(View.GONE);
            // The server's message is shown when there is one; otherwise the no-data text is
            // shown.
            Toast.makeText(MyOrdersActivity.this, msg != null ? msg : getResources().getString(R.string.msg_no_data_found), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item is reported as handled; only home closes the screen.
        return true;
    }
}
