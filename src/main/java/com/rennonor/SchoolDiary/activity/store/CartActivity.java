/*
 * A child's catalogue cart at one vendor ("child_details", "vendorId"): the rows stored on the device, refreshed
 * from the server's cart on every resume, each bound by CartAdapter (quantity, remove, the row opening the product),
 * with the total under them. Check out posts the rows for the vendor's check; status 0 goes on to the payment of a
 * school delivery, to the deliver-to form where the vendor's fields are configurable, else to the delivery address.
 */
package com.rennonor.SchoolDiary.activity.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.activity.FlutterStoreDynamicFieldsActivity;
import com.rennonor.SchoolDiary.adapter.CartAdapter;
import com.rennonor.SchoolDiary.async.StoreTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Cart;
import com.rennonor.SchoolDiary.pojo.CartCheckOut;
import com.rennonor.SchoolDiary.pojo.CheckOut;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class CartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate; its id keys every db call and server task here, and it is forwarded
     * to the next screen on check out.
     */
    private Child child;
    /**
     * Defaults to 0 when the "vendorId" extra is missing; it scopes the stored rows, the server
     * calls and the next screen.
     */
    private long vendorId;
    /**
     * Starts empty so a check-out tap before the first load does nothing; setUpCartProduct
     * replaces it with the stored rows each time it runs.
     */
    private List<Cart> cartList = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView txtNoData, totalPrice;
    private CardView bottomSheet;
    private ProgressView progressView;
    /**
     * Kept as a field because checkOutListener forwards it under "WhichScreen" once the server
     * answers.
     */
    private CartCheckOut cartCheckOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_activity);
        child = (Child) getIntent().getSerializableExtra("child_details");
        vendorId = getIntent().getLongExtra("vendorId", 0);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.cart));
        toolbar.setSubtitle(child.getFullName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        txtNoData = findViewById(R.id.txtNoData);
        totalPrice = findViewById(R.id.totalPrice);
        bottomSheet = findViewById(R.id.bottomSheet);
        progressView = findViewById(R.id.progressView);
        ((Button) findViewById(R.id.checkOut)).setOnClickListener(this);
        // The stored rows are shown first; onResume, which runs after onCreate, then asks the
        // server, so the screen can change once more when the server's cart arrives.
        setUpCartProduct();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after the product page or the next
        // check-out step, so the cart is re-read from the server each time.
        refresh();
    }

    private void refresh() {
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        // The answer goes to cartListener, which stops the progress view in each of its three
        // callbacks.
        TaskExecutor.execute(new StoreTask.GetAllCartProductTask(this, cartListener, child.getId(), loggedInUserId, vendorId));
    }

    /** The rows stored for the child at the vendor, their total, and the empty text when there are none. */
    public void setUpCartProduct() {
        // The false argument is passed as it stands, and the result becomes the list that the
        // adapter and the check-out both use.
        cartList = db.getAllCartProduct(false, child.getId(), vendorId);
        double total = 0;
        // Each row adds quantity times unit price, for example 2 × 150.0 + 1 × 50.0 = 350.0; an
        // empty cart totals 0.
        for (Cart cart : cartList) total += cart.getQuantity() * cart.getPrice();
        totalPrice.setText(IOUtils.getFormatedAmount(this, total, loggedInUserId));
        // A new adapter is built on each call, and it gets the total and progress views along with
        // the rows.
        recyclerView.setAdapter(new CartAdapter(this, cartList, child, progressView, totalPrice, loggedInUserId, vendorId));
        // The empty text and the bottom sheet with the check-out button are opposites, so an empty
        // cart never shows the button.
        txtNoData.setVisibility(cartList.isEmpty() ? View.VISIBLE : View.GONE);
        bottomSheet.setVisibility(cartList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** The server's cart replaces the stored one. */
    CustomListener.StringListener cartListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            // Gson returns null for an empty body, and that case falls through to the else branch
            // together with an empty list.
            List<StoreProduct> products = new Gson().fromJson(response, new TypeToken<List<StoreProduct>>() {
            }.getType());
            if (products != null && !products.isEmpty()) {
                // Products are updated first, then added to the cart rows, for this child and
                // vendor only.
                db.updateProduct(products, child.getId(), vendorId);
                db.addAllProductToCart(products, child.getId(), vendorId);
            } else {
                // When the server holds no products, the stored rows for this child and vendor are
                // deleted so that the screen matches the server.
                db.removeAllProductFromCart(child.getId(), vendorId);
            }
            stopProgress();
            // The screen is rebuilt from db after the write, never from the response itself.
            setUpCartProduct();
        }

        @Override
        public void onUnauthorized() {
            stopProgress();
            Toast.makeText(CartActivity.this, R.string.unauthorized_access, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(String error) {
            stopProgress();
            Toast.makeText(CartActivity.this, error != null ? error : getString(R.string.msg_no_data_found), Toast.LENGTH_SHORT).show();
        }
    };

    private void stopProgress() {
        progressView.stop();
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Ignores other views, and does nothing when there are no rows.
        if (view.getId() != R.id.checkOut || cartList.isEmpty()) return;
        cartCheckOut = new CartCheckOut();
        cartCheckOut.setChildId(child.getId());
        List<CartCheckOut.SKUS> skus = new ArrayList<>();
        // Each row becomes one SKU with its quantity and SKU price id, in list order; rows are not
        // merged.
        for (Cart cart : cartList) {
            CartCheckOut.SKUS sku = new CartCheckOut.SKUS();
            sku.setQuantity(cart.getQuantity());
            sku.setSkuPriceId(cart.getProduct_sku_price_id());
            skus.add(sku);
        }
        cartCheckOut.setSkus(skus);
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        TaskExecutor.execute(new StoreTask.checkOutCartCheckTask(this, checkOutListener, cartCheckOut, loggedInUserId, vendorId));
    }

    /** Status 0 goes on by the vendor's deliverTo; 1 empties the stored cart; other statuses say that the cart changed. */
    CustomListener.StringListener checkOutListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            stopProgress();
            CheckOut checkOut = new Gson().fromJson(response, CheckOut.class);
            if (checkOut.getStatusCode() == 0) {
                Intent intent;
                // deliverTo is compared ignoring case, so "school" or "SCHOOL" also goes straight
                // to payment.
                if (checkOut.getDeliverTo().equalsIgnoreCase("School")) {
                    intent = new Intent(CartActivity.this, PaymentActivity.class);
                } else if (checkOut.getDeliverTo().equalsIgnoreCase("configurable")) {
                    ArrayList<Long> productIds = new ArrayList<>();
                    // Product ids are deduplicated with contains, keeping first-seen order: rows
                    // for products 7, 7 and 9 give [7, 9].
                    for (Cart cart : cartList) if (!productIds.contains(cart.getProductId())) productIds.add(cart.getProductId());
                    intent = FlutterStoreDynamicFieldsActivity.Companion.withNewEngine().initialRoute("/store-deliver-to").build(CartActivity.this)
                            .setClass(CartActivity.this, FlutterStoreDynamicFieldsActivity.class)
                            .putExtra("productList", productIds).putExtra("user-id", loggedInUserId);
                } else {
                    intent = new Intent(CartActivity.this, DeliveryAddressActivity.class);
                    intent.putExtra("isFromKit", false);
                    // Passes only the ordinal of the alternate address setting, so the address
                    // screen has to map the number back itself.
                    intent.putExtra(DeliveryAddressActivity.Companion.getIntentAlternateAddressConfigOrdinal(), checkOut.getAlternateAddressConfig().ordinal());
                }
                // These extras go on all three intents; PaymentActivity reads "tax", "total_price"
                // and "tag_ids" (the order id) from them.
                intent.putExtra("vendorId", vendorId);
                intent.putExtra("deliverTo", checkOut.getDeliverTo());
                intent.putExtra("child_details", child);
                intent.putExtra("WhichScreen", cartCheckOut);
                intent.putExtra("tax", checkOut.getTax());
                intent.putExtra("total_price", checkOut.getPrice());
                intent.putExtra("tag_ids", checkOut.getOrderId());
                startActivity(intent);
            } else if (checkOut.getStatusCode() == 1) {
                // Status 1 empties the stored rows for this child and vendor and rebuilds the
                // screen, so the empty text appears.
                db.removeAllProductFromCart(child.getId(), vendorId);
                Toast.makeText(CartActivity.this, R.string.cart_is_empty, Toast.LENGTH_SHORT).show();
                setUpCartProduct();
            } else {
                Toast.makeText(CartActivity.this, R.string.cart_items_has_been_changed, Toast.LENGTH_SHORT).show();
                // Any other status re-reads the server's cart, so the changed items replace the
                // stored rows before the user checks out again.
                refresh();
            }
        }

        @Override
        public void onUnauthorized() {
            // Both failure callbacks reuse cartListener's handling: the progress view stops and a
            // toast appears.
            cartListener.onUnauthorized();
        }

        @Override
        public void onError(String error) {
            cartListener.onError(error);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        // Every item is reported as handled; only home closes the screen.
        return true;
    }
}
