package com.rennonor.SchoolDiary.activity.store;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.OrderDetailsAdapter;
import com.rennonor.SchoolDiary.async.StoreTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.fragments.DeliveryDetailsBottomSheet;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MyOrders;
import com.rennonor.SchoolDiary.pojo.StoreDeliveryChallan;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One store order: its number, date, status, payment method and total, and its products (size, colour,
 * price); where the order can be returned or exchanged, the picked products go to the return flow. Where the order
 * has delivery challans (its parcels), Delivery details shows them in a sheet.
 * The order arrives under "tag_ids" (my orders, a transaction, a notification or the order-placed
 * push); the child under "child_details", or its id under "CHILDID".
 */
public class OrderDetailsActivity extends BaseActivity {

    private MyOrders order;
    private Child child;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.activity_order_details);
        order = (MyOrders) getIntent().getSerializableExtra("tag_ids");
        child = (Child) getIntent().getSerializableExtra("child_details");
        if (child == null) {
            child = db.getChildByID(getIntent().getLongExtra("CHILDID", 0));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.order_details));
        if (child != null) toolbar.setSubtitle(child.getFullName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);

        ((TextView) findViewById(R.id.orderNumber)).setText(getResources().getString(R.string.order_number) + " " + order.getOrderNumber());
        ((TextView) findViewById(R.id.orderDate)).setText(order.getOrderDate() != null ? DateUtils.getFeesDate(order.getOrderDate()) : "");
        ((TextView) findViewById(R.id.orderStatus)).setText(order.getOrderStatusText() != null ? order.getOrderStatusText() : order.getStatus());
        ((TextView) findViewById(R.id.tvPaymentMethodValue)).setText(order.getPaymentMethod());
        ((TextView) findViewById(R.id.orderTotal)).setText(IOUtils.getFormatedAmount(this, order.getTotalPrice(), loggedInUserId));

        // The products, each with its box to pick it for a return or exchange when the order allows one;
        // the button under the list starts that flow for the picked ones.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<StoreProduct> products = order.getProducts() != null ? order.getProducts() : new ArrayList<StoreProduct>();
        recyclerView.setAdapter(new OrderDetailsAdapter(this, products, child, (Button) findViewById(R.id.exchangeMissing),
                order.getDeliveryAddress(), order.getOrderId(), order.isCanExchangeOrReturn(), null));
        TaskExecutor.execute(new StoreTask.GetAllDeliveryChallansTask(this, challansListener, order.getOrderId(), loggedInUserId));
    }

    private final CustomListener.StringListener challansListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long forUserId) {
            final List<StoreDeliveryChallan> challans = new Gson().fromJson(response, new TypeToken<ArrayList<StoreDeliveryChallan>>() {
            }.getType());
            if (challans == null || challans.isEmpty())
                return;
            View deliveryDetails = findViewById(R.id.deliveryDetails);
            deliveryDetails.setVisibility(View.VISIBLE);
            deliveryDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DeliveryDetailsBottomSheet(OrderDetailsActivity.this, challans, Collections.singletonList(order), order.getOrderId(), child)
                            .show(getSupportFragmentManager(), "deliveryDetails");
                }
            });
        }

        @Override
        public void onError(String msg) {
            // no challans yet: Delivery details stays hidden
        }

        @Override
        public void onUnauthorized() {
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
