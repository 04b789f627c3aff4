/*
 * Shows one child's uniform kit cart for one vendor and takes it through checkout. init loads the
 * cart rows from the local db, and onResume refreshes them from the server unless the screen was
 * opened less than 5 seconds earlier. Each refresh splits the server products into one cart entry
 * per in-stock SKU, writes them to the db, then setUpCartProduct re-reads the rows, flags quantity
 * problems, totals the price and rebinds the adapter. cartList and kitAllProduct are the shared
 * state that the menu, info dialog, optional-item sheet and checkout validation all read. Checkout
 * posts the rows and acts on the returned status code, and two one-time tap-target tours are
 * shown, each controlled by its own user preference flag.
 */
package com.rennonor.SchoolDiary.activity.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.activity.WebViewActivity;
import com.rennonor.SchoolDiary.activity.v3.TransactionHistoryActivity;
import com.rennonor.SchoolDiary.adapter.CartKitAdapter;
import com.rennonor.SchoolDiary.adapter.KitOptionalProductAdapter;
import com.rennonor.SchoolDiary.adapter.KitProductInfoAdapter;
import com.rennonor.SchoolDiary.async.StoreTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.fragments.AddOptionalItemBottomSheet;
import com.rennonor.SchoolDiary.fragments.CartCustomizeKitListDialogFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Cart;
import com.rennonor.SchoolDiary.pojo.CartAdd;
import com.rennonor.SchoolDiary.pojo.CartCheckOut;
import com.rennonor.SchoolDiary.pojo.CheckOut;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ProductSkus;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.services.StoreService;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also acts as the callback target for the customize-kit dialog and the optional-product adapter:
 * onSuccess re-runs the onResume refresh and onAddClick opens the customize dialog in add mode.
 */
public class CartKitActivity extends BaseActivity implements View.OnClickListener, CustomListener.MenuListener,
        CartCustomizeKitListDialogFragment.Listener, KitOptionalProductAdapter.Listener {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Cart rows for this child and vendor, replaced from the db on every setUpCartProduct call.
     * checkInCart, checkQtyOfCart, checkIfDummy and the checkout payload all scan this list, so it
     * must be reloaded before any of them is used after a db change.
     */
    private List<Cart> cartList;
    private Child child;
    private TextView txtNoData, totalText, totalPrice;
    private CartKitAdapter cartKitAdapter;
    private ProgressView progressView;
    private CardView bottomSheet;
    private Button checkOut;
    private CartCheckOut cartCheckOut;
    private Toolbar toolbar;
    /**
     * Last product list parsed from the server response, before it is split into one entry per
     * SKU.
     */
    private List<StoreProduct> storeProducts;
    private List<Cart> allKitProduct;
    /**
     * Every kit product stored for this child and vendor, reloaded from the db in
     * setMenuItemVisible. getSortedList reorders it, and checkout validation and
     * getAllOptionalProduct read it.
     */
    private List<StoreProduct> kitAllProduct;
    private RecyclerView.LayoutManager layoutManager;
    private MenuItem menuItemAdd;
    /**
     * Set from checkIfDummy on each checkout tap. It is false while any cart row still has the
     * "dummy" type.
     */
    public boolean canProceed = true;
    private TapTargetSequence sequence, sequenceOptional;
    /**
     * Taken from the "vendorId" extra, defaulting to 0. It is passed to every db and server call
     * so carts for different vendors stay apart.
     */
    private long vendorId;
    /**
     * Public so other code can set it. The edit-icon tour only starts once it is non-null, because
     * it is the second tap target.
     */
    public ImageView editBtnTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_activity);
        // context must be assigned before init, which reads resources and fonts through it.
        this.context = this;
        init();
    }

    /**
     * Builds and starts a two-step tour: the toolbar overflow first, then the edit icon in
     * editBtnTemp. continueOnCancel(true) means tapping outside a target moves on to the next step
     * instead of ending the tour.
     */
    public void setUpShowcase() {
        sequence = new TapTargetSequence(CartKitActivity.this)
                .targets(TapTarget.forToolbarOverflow(toolbar, context.getResources().getString(R.string.this_will_show_more_options), context.getResources().getString(R.string.kit_more_option_showcase_info))
                                .dimColor(android.R.color.black)
                                .textColor(android.R.color.white)
                                .cancelable(true)
                                .descriptionTextColor(R.color.white)
                                .id(R.id.action_logout),

                        TapTarget.forView(editBtnTemp, context.getResources().getString(R.string.this_is_the_edit_icon), context.getResources().getString(R.string.add_and_customize_item_showcase_info))
                                .dimColor(android.R.color.black)
                                .targetCircleColor(android.R.color.white)
                                .transparentTarget(true)
                                .cancelable(true)
                                .descriptionTextColor(android.R.color.white)
                                .textColor(android.R.color.white))
                .considerOuterCircleCanceled(true).continueOnCancel(true)
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        // The preference is only set when the tour runs to its end. Cancelling
                        // leaves it unset, so a later load can show the tour again.
                        UserPreferenceManager.Companion.forUser(loggedInUserId, context).setStoreKitFlow(true);
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {

                    }
                });

        sequence.start();
    }

    /**
     * Receives the full kit product list from GetAllKitProductsTask, rebuilds the local cart from
     * it and then refreshes the list and menu.
     */
    CustomListener.StringListener getAllKitProductListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            // A TypeToken is needed because Gson cannot recover the generic element type of
            // List<StoreProduct> from a plain class.
            Type type = new TypeToken<List<StoreProduct>>() {
            }.getType();
            storeProducts = new Gson().fromJson(response, type);
            Logger.logger("storeProducts = " + new Gson().toJson(storeProducts));
            if (storeProducts != null && storeProducts.size() > 0) {
                bottomSheet.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
                // Caches the complete product list under the child's id. setMenuItemVisible later
                // reads it back through getAllProduct.
                db.addAllKitStoreProduct(storeProducts, child.getId());
                // Splits every product into single-SKU copies, keeping only SKUs with quantity
                // above 0. For example, a product with SKUs S (qty 2), M (qty 0) and L (qty 1)
                // becomes two entries, one holding S and one holding L, each with the parent's
                // title, media, kit and id.
                List<StoreProduct> skuList = new ArrayList<>();
                if (storeProducts != null && storeProducts.size() > 0) {
                    for (StoreProduct storeProduct : storeProducts) {
                        for (ProductSkus productSkus : storeProduct.getSkus()) {
                            if (productSkus.getQuantity() > 0) {
                                List<ProductSkus> productSkusList1 = new ArrayList<>();
                                StoreProduct product = new StoreProduct();
                                productSkusList1.add(productSkus);
                                product.setSkus(productSkusList1);
                                product.setTitle(storeProduct.getTitle());
                                product.setDescription(storeProduct.getDescription());
                                product.setAttributes(storeProduct.getAttributes());
                                product.setMedia(storeProduct.getMedia());
                                product.setKit(storeProduct.getKit());
                                product.setId(storeProduct.getId());
                                skuList.add(product);
                            }
                        }
                    }
                }
                // If no SKU has a positive quantity, the child's cart for this vendor is emptied
                // instead of written.
                if (skuList.size() > 0) {
                    db.addAllProductToCart(skuList, child.getId(),vendorId);
                } else {
                    db.removeAllProductFromCart(child.getId(),vendorId);
                }
                // The cart is reloaded before the menu check because setMenuItemVisible calls
                // checkInCart, which reads cartList.
                setUpCartProduct();
                setMenuItemVisible();
                progressView.stop();
                progressView.setVisibility(View.GONE);
                // Reads the tour flag for the userId passed back by the task, not for
                // loggedInUserId.
                if (!UserPreferenceManager.Companion.forUser(userId, context).getStoreKitFlow()) {
                    // After 500 ms, an existing tour is cancelled. Otherwise the tour starts, but
                    // only if editBtnTemp has been set by then, so this path can start the tour at
                    // most once per activity instance.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (sequence != null)
                                sequence.cancel();
                            else if (editBtnTemp != null)
                                setUpShowcase();
                        }
                    }, 500);
                }
            } else {
                // A null or empty response hides the checkout bar and shows the empty text, and
                // leaves the db cart untouched.
                bottomSheet.setVisibility(View.GONE);
                progressView.stop();
                progressView.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onUnauthorized() {
            // Only the spinner and a toast. The list keeps whatever setUpCartProduct last showed.
            progressView.stop();
            progressView.setVisibility(View.GONE);
            Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(String error) {
            progressView.stop();
            progressView.setVisibility(View.GONE);
            // A null error message falls back to the generic no-data string.
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The spinner is started on every resume. Each branch below is responsible for stopping
        // it.
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        // The "attendance_date" extra holds a launch timestamp in milliseconds, and 5000 is added
        // to it. For example, with a stamp T, a resume at T+3000 skips the server and uses the
        // passed "storeProducts" extra, while a resume at T+6000 fetches. A missing extra reads as
        // 0, so every resume fetches.
        long lastAttendanceClickTimeStamp = getIntent().getLongExtra("attendance_date", 0);
        // The cast requires the extra to have been put as an ArrayList. A missing extra yields
        // null, which the check below treats as no products.
        ArrayList<StoreProduct> storeProducts1 = (ArrayList<StoreProduct>) getIntent().getSerializableExtra("storeProducts");
        lastAttendanceClickTimeStamp = lastAttendanceClickTimeStamp + 5000;
        long nowLong = Calendar.getInstance().getTimeInMillis();
        Logger.logger("CurrentTime = " + lastAttendanceClickTimeStamp + " = " + nowLong);
        if (lastAttendanceClickTimeStamp < nowLong) {
            // The result is handled asynchronously in getAllKitProductListener, which also stops
            // the spinner.
            TaskExecutor.execute(new StoreTask.GetAllKitProductsTask(context, getAllKitProductListener, child.getId(), loggedInUserId, vendorId));
        } else {
            // This branch only sets visibility. The rows shown come from the db read in init, not
            // from storeProducts1.
            if (storeProducts1 != null && storeProducts1.size() > 0) {
                bottomSheet.setVisibility(View.VISIBLE);
                txtNoData.setVisibility(View.GONE);
            } else {
                bottomSheet.setVisibility(View.GONE);
                txtNoData.setVisibility(View.VISIBLE);
            }
            // Same one-time tour scheduling as the server path, but keyed on loggedInUserId.
            if (!UserPreferenceManager.Companion.forUser(loggedInUserId, context).getStoreKitFlow()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (sequence != null)
                            sequence.cancel();
                        else if (editBtnTemp != null)
                            setUpShowcase();
                    }
                }, 500);
            }
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }
    }

    public void init() {
        // child must be present in the intent, since its name and id are read right away and
        // throughout.
        child = (Child) getIntent().getSerializableExtra("child_details");
        vendorId = getIntent().getLongExtra("vendorId", 0);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(context.getResources().getString(R.string.order_uniform_set));
        toolbar.setSubtitle(child.getFullName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        totalText = findViewById(R.id.totalText);
        totalPrice = findViewById(R.id.totalPrice);
        recyclerView = findViewById(R.id.recyclerView);
        checkOut = findViewById(R.id.checkOut);
        checkOut.setOnClickListener(this);
        progressView = findViewById(R.id.progressView);
        // Each row view has a fixed size, so the RecyclerView can skip re-measuring itself when
        // items change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        cartList = new ArrayList<>();
        allKitProduct = new ArrayList<>();
        kitAllProduct = new ArrayList<>();
        txtNoData = findViewById(R.id.txtNoData);
        bottomSheet = (CardView) findViewById(R.id.bottomSheet);
        FontUtils.setFont(context, totalText, FontUtils.MYRIADPRO_SEMIBOLD, 0);
        FontUtils.setFont(context, totalPrice, FontUtils.MYRIADPRO_SEMIBOLD, 0);
        FontUtils.setFont(context, checkOut, FontUtils.MYRIADPRO_SEMIBOLD, 0);
        // Needs totalPrice and recyclerView found above, because it writes the total and sets the
        // adapter.
        setUpCartProduct();
    }

    /**
     * Reloads cart rows, marks them with the deleted and minimum-quantity flags, sums the total
     * and binds a new adapter. For each row i, the inner loop walks every row with the same
     * product id and adds up quantity as it goes. An optional row marks all rows of its product
     * deleted. For a mandatory row, rows are flagged as deleted only once the running sum passes
     * the minimum and the product has more than one row. While the sum is at or below the minimum,
     * setMinQuantityByProductId is called.
     */
    public void setUpCartProduct() {
        cartList = db.getAllCartProduct(true, child.getId(),vendorId);
        int totalSkuQty = 0;
        for (int i = 0; i < cartList.size(); i++) {
            int productMinQty = cartList.get(i).getMinimumQuantity();
            long productId = cartList.get(i).getProductId();
            // The running total restarts for each outer row, so a product's rows are summed again
            // once for each of its rows.
            totalSkuQty = 0;
            if (cartList.size() > 0) {
                for (int j = 0; j < cartList.size(); j++) {
                    long cartProductId = cartList.get(j).getProductId();
                    if (cartProductId == productId) {
                        totalSkuQty = totalSkuQty + cartList.get(j).getQuantity();
                        // Non-mandatory products are marked on their first matching row, no matter
                        // what quantity they have.
                        if (!cartList.get(i).isMandatory()) {
                            setDeletedByProductId(productId);
                            break;
                        }
                        // Example: a mandatory product with minimum 3 and rows of quantity 2 and
                        // 2. The first row gives a sum of 2 (not above 3), so setMin runs. The
                        // second gives 4, and with 2 rows both get the deleted flag. A single row
                        // of 5 passes 3, but with a count of 1 nothing is flagged.
                        if (totalSkuQty > productMinQty) {
                            if (cartList.get(i).isMandatory()) {
                                int productIdCount = 0;
                                for (Cart cart : cartList) {
                                    if (cart.getProductId() == productId) {
                                        productIdCount++;
                                    }
                                }
                                // With a single row for the product, no deleted flag is set,
                                // however large its quantity.
                                if (productIdCount > 1) {
                                    setDeletedByProductId(productId);
                                }
                                break;
                            }
                            setDeletedByProductId(productId);
                            break;
                        } else {
                            setMinQuantityByProductId(productId);
                        }
                    }
                }
            }
        }

        // Plain sum of quantity times unit price. For example, 2 × 150.0 + 1 × 80.0 = 380.0, then
        // formatted for the user by IOUtils.
        double totalAmount = 0.0;
        for (Cart c : cartList) {
            totalAmount += (double) c.getQuantity() * c.getPrice();
        }
        totalPrice.setText(IOUtils.getFormatedAmount(context, totalAmount, loggedInUserId));
        // A new adapter is built on every call. It receives totalPrice and progressView,
        // presumably so it can update them itself.
        cartKitAdapter = new CartKitAdapter(context, cartList, child, progressView, totalPrice, loggedInUserId, vendorId, getSupportFragmentManager());
        recyclerView.setAdapter(cartKitAdapter);
        cartKitAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the minimum-quantity flag only when the product has exactly one cart row and that row
     * is below its own minimum. For example, one row of 1 with minimum 3 is flagged. Products with
     * two or more rows are never flagged here.
     */
    public void setMinQuantityByProductId(long productId) {
        int productIdCount = 0;
        for (int j = 0; j < cartList.size(); j++) {
            if (cartList.get(j).getProductId() == productId) {
                productIdCount++;
            }
        }
        if (productIdCount == 1) {
            for (int j = 0; j < cartList.size(); j++) {
                if (cartList.get(j).getProductId() == productId) {
                    if (cartList.get(j).getQuantity() < cartList.get(j).getMinimumQuantity()) {
                        cartList.get(j).setMinQuantityValidation(true);
                    }
                }
            }
        }
    }

    /**
     * Only sets the flag on every row with this product id. No row is taken out of cartList.
     */
    public void setDeletedByProductId(long productId) {
        for (int j = 0; j < cartList.size(); j++) {
            if (cartList.get(j).getProductId() == productId) {
                cartList.get(j).setDeleted(true);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_order, menu);
        // menuItemAdd is what setMenuItemVisible toggles, so it is assigned before that first
        // call.
        menuItemAdd = menu.findItem(R.id.action_add);
        setMenuItemVisible();
        return true;
    }

    /**
     * Reloads kitAllProduct from the db and shows the Add item only when at least one kit product
     * has no row in cartList. While the optional-tour preference is unset, every call that finds
     * such a product schedules that tour 500 ms later, and it starts only if not yet built.
     */
    @Override
    public void setMenuItemVisible() {
        kitAllProduct = db.getAllProduct(true, null, child.getId(),vendorId);
        // the kit may come before the menu is made; onCreateOptionsMenu sets the item once it exists
        if (menuItemAdd == null)
            return;
        boolean isVisible = false;
        for (StoreProduct storeProduct : kitAllProduct) {
            if (!checkInCart(storeProduct.getId())) {
                isVisible = true;
                break;
            }
        }
        if (isVisible) {
            menuItemAdd.setVisible(true);
            if (!UserPreferenceManager.Companion.forUser(loggedInUserId, context).getStoreKitFlowOptional()) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (sequenceOptional == null)
                            addOptionalProduct();
                    }
                }, 500);
            }
        } else {
            menuItemAdd.setVisible(false);
        }
    }

    /**
     * One-step tour pointing at the Add toolbar item. As with the main tour, only finishing it
     * sets its preference, and cancelling does not.
     */
    public void addOptionalProduct() {
        sequenceOptional = new TapTargetSequence(CartKitActivity.this)
                .targets(TapTarget.forToolbarMenuItem(toolbar, R.id.action_add, context.getResources().getString(R.string.this_is_the_Add_icon), context.getResources().getString(R.string.add_showcase_info))
                                .dimColor(android.R.color.black)
                                .textColor(android.R.color.white)
                                .cancelable(true)
                                .descriptionTextColor(R.color.white)
                                .id(R.id.action_add))
                .considerOuterCircleCanceled(true).continueOnCancel(true)
                .listener(new TapTargetSequence.Listener() {
                    @Override
                    public void onSequenceFinish() {
                        UserPreferenceManager.Companion.forUser(loggedInUserId, context).setStoreKitFlowOptional(true);
                    }

                    @Override
                    public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                    }

                    @Override
                    public void onSequenceCanceled(TapTarget lastTarget) {

                    }
                });
        sequenceOptional.start();
    }

    /**
     * Linear scan of cartList by product id. It returns false for an empty cart.
     */
    public boolean checkInCart(long productId) {
        boolean isInCart = false;
        for (Cart storeProduct : cartList) {
            if (productId == storeProduct.getProductId()) {
                isInCart = true;
                break;
            }
        }
        return isInCart;
    }

    /**
     * Returns true when the quantities of all rows for the product add up to at least the given
     * amount. For example, rows of 2 and 1 against a minimum of 3 give 3 ≥ 3, which is true.
     * Checkout negates the result to find products below the minimum.
     */
    public boolean checkQtyOfCart(long productId, int quantity) {
        int totalQuantity = 0;
        boolean isQuantityOutOfRange = false;
        for (Cart storeProduct : cartList) {
            if (productId == storeProduct.getProductId()) {
                totalQuantity += storeProduct.getQuantity();
            }
        }
        if (totalQuantity >= quantity) {
            isQuantityOutOfRange = true;
        }
        return isQuantityOutOfRange;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, known or not, is reported as handled by the return true below.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_info:
                showKitInfo();
                break;
            case R.id.action_add:
                getAllOptionalProduct();
                break;
            case R.id.action_help:
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("link", "https://help.example/Info/StoreHelp");
                intent.putExtra("tag_ids", context.getResources().getString(R.string.help));
                startActivity(intent);
                break;
            case R.id.action_my_orders:
                // CLEAR_TOP with SINGLE_TOP brings back an existing orders screen already on the
                // back stack instead of stacking a new copy.
                Intent intent1 = new Intent(this, MyOrdersActivity.class);
                intent1.putExtra("child_details", child);
                intent1.putExtra("vendorId", vendorId);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent1);
                break;
            case R.id.action_transaction_history:
                Intent intent2 = new Intent(context, TransactionHistoryActivity.class);
                intent2.putExtra("isStore", true);
                intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent2);
                break;
        }
        return true;
    }

    /**
     * Shows every kit product in a dialog, mandatory ones first. It reuses the layoutManager field
     * for the dialog's list, which leaves the main list alone because its RecyclerView already
     * holds its own manager.
     */
    public void showKitInfo() {
        View v = LayoutInflater.from(this).inflate(R.layout.cart_kit_info, null);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerView);
        TextView header = (TextView) v.findViewById(R.id.header);
        Button okBtn = (Button) v.findViewById(R.id.okBtn);
        FontUtils.setFont(context, okBtn, FontUtils.MYRIADPRO_SEMIBOLD, 0);
        FontUtils.setFont(context, header, FontUtils.MYRIADPRO_SEMIBOLD, 0);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Must run before the adapter is built, because it replaces kitAllProduct with the sorted
        // list that the adapter receives.
        getSortedList();
        recyclerView.setAdapter(new KitProductInfoAdapter(context, kitAllProduct));
        final androidx.appcompat.app.AlertDialog deleteDialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        deleteDialog.setView(v);
        v.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Puts mandatory products first and then optional ones, each group ordered by title using
     * String.compareTo, so uppercase sorts before lowercase. For example, [b (optional), A
     * (mandatory), a (optional)] becomes [A, a, b]. Every product must have a non-null kit.
     */
    public void getSortedList() {
        List<StoreProduct> storeProducts = new ArrayList<>();
        List<StoreProduct> mandatoryProduct = new ArrayList<>();
        List<StoreProduct> OptionalProduct = new ArrayList<>();
        for (StoreProduct storeProduct : kitAllProduct) {
            if (storeProduct.getKit().isMandatory()) {
                mandatoryProduct.add(storeProduct);
            } else {
                OptionalProduct.add(storeProduct);
            }
        }
        if (mandatoryProduct.size() > 0) {
            Collections.sort(mandatoryProduct, new Comparator<StoreProduct>() {
                public int compare(StoreProduct v1, StoreProduct v2) {
                    return v1.getTitle().compareTo(v2.getTitle());
                }
            });
            storeProducts.addAll(mandatoryProduct);
        }
        if (OptionalProduct.size() > 0) {
            Collections.sort(OptionalProduct, new Comparator<StoreProduct>() {
                public int compare(StoreProduct v1, StoreProduct v2) {
                    return v1.getTitle().compareTo(v2.getTitle());
                }
            });
            storeProducts.addAll(OptionalProduct);
        }
        // The old list is emptied and the field is pointed at the new one. Anything still holding
        // the old list now sees it empty.
        kitAllProduct.clear();
        kitAllProduct = storeProducts;
    }

    /**
     * Collects every kit product without a cart row, mandatory or not, and offers it in the
     * add-item bottom sheet. It relies on kitAllProduct having been loaded by setMenuItemVisible.
     */
    public void getAllOptionalProduct() {
        List<StoreProduct> optionalStoreProducts = new ArrayList<>();

        for (StoreProduct storeProduct : kitAllProduct) {
            if (!checkInCart(storeProduct.getId())) {
                optionalStoreProducts.add(storeProduct);
            }
        }

        AddOptionalItemBottomSheet addOptionalItemBottomSheet = new AddOptionalItemBottomSheet(context, optionalStoreProducts, child.getId(), loggedInUserId,vendorId);
        addOptionalItemBottomSheet.show(getSupportFragmentManager(), "BottomSheet Fragment");
    }

    /**
     * Returns false as soon as any row's type equals "dummy", ignoring case. Rows with a null type
     * are skipped, and an empty cart returns true.
     */
    private boolean checkIfDummy() {
        boolean returnVal = true;
        for (Cart cartObj : cartList) {
            if (cartObj.getType() != null)
                if (cartObj.getType().equalsIgnoreCase("dummy")) {
                    returnVal = false;
                    break;
                }
        }
        return returnVal;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkOut:
                // An empty cart makes the checkout tap do nothing.
                if (cartList.size() > 0) {
                    canProceed = checkIfDummy();
                    if (canProceed) {
                        cartCheckOut = new CartCheckOut();
                        cartCheckOut.setChildId(child.getId());
                        // One SKUS entry per cart row, carrying its quantity and its SKU price id.
                        List<CartCheckOut.SKUS> cartProduct = new ArrayList<>();
                        for (Cart cart : cartList) {
                            CartCheckOut.SKUS cartCheck = new CartCheckOut.SKUS();
                            cartCheck.setQuantity(cart.getQuantity());
                            cartCheck.setSkuPriceId(cart.getProduct_sku_price_id());
                            cartProduct.add(cartCheck);
                        }
                        cartCheckOut.setSkus(cartProduct);
                        String productTitle = "";
                        boolean isOutOfRange = false;
                        // Every mandatory kit product must have a combined cart quantity of at
                        // least its kit minimum. For example, a mandatory product with minimum 2
                        // and only 1 in the cart adds "title : 2" plus a newline to the message
                        // and blocks the request. A mandatory product with no rows has a sum of 0,
                        // so it fails whenever its minimum is above 0.
                        for (StoreProduct storeProduct : kitAllProduct) {
                            if (storeProduct.getKit().isMandatory()) {
                                if (!checkQtyOfCart(storeProduct.getId(), storeProduct.getKit().getMinimumQuantity())) {
                                    productTitle = productTitle + storeProduct.getTitle() + " : " + storeProduct.getKit().getMinimumQuantity() + "\n";
                                    isOutOfRange = true;
                                }
                            }
                        }
                        if (!isOutOfRange) {
                            progressView.start();
                            progressView.setVisibility(View.VISIBLE);
                            // The response is handled by checkCartProductListener, which stops
                            // this spinner.
                            TaskExecutor.execute(new StoreTask.checkOutCartCheckTask(context, checkCartProductListener, cartCheckOut, loggedInUserId,vendorId));
                        } else {
                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);
                            // The dialog is not cancelable, so only the Close button dismisses it.
                            // Its empty listener relies on the default dismissal of the dialog
                            // button.
                            dialogBuilder.setCancelable(false);
                            dialogBuilder.setTitle(context.getResources().getString(R.string.app_name));
                            dialogBuilder.setMessage(context.getResources().getString(R.string.order_does_noot_contain_minimum_quantity) + productTitle + "\n\n" + context.getResources().getString(R.string.please_increase_quantity_or_add_more_items));
                            dialogBuilder.setNegativeButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            androidx.appcompat.app.AlertDialog alertDialog = dialogBuilder.create();
                            alertDialog.show();
                        }
                    } else {
                        Toast.makeText(context, "Please select a variant.", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Handles the checkout check response by its status code. 0 moves on to payment or delivery
     * address, 1 empties the local cart, 2 trims SKUs that are short on stock, 3 stores changed
     * prices, and 5 reports out-of-stock items and closes the screen. Any other code only reaches
     * the final refresh.
     */
    CustomListener.StringListener checkCartProductListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {
            progressView.stop();
            progressView.setVisibility(View.GONE);
            Type type = new TypeToken<CheckOut>() {
            }.getType();
            CheckOut checkOut = new Gson().fromJson(response, type);
            if (checkOut.getStatusCode() == 0) {
                Intent mainIntent;
                // "School" delivery, in any letter case, skips the address screen. Any other value
                // needs vendor, kit origin and the alternate-address setting passed on.
                // getDeliverTo must not be null.
                if (checkOut.getDeliverTo().equalsIgnoreCase("School")) {
                    mainIntent = new Intent(CartKitActivity.this, PaymentActivity.class);
                } else {
                    mainIntent = new Intent(CartKitActivity.this, DeliveryAddressActivity.class);
                    mainIntent.putExtra("vendorId", vendorId);
                    mainIntent.putExtra("isFromKit", true);
                    mainIntent.putExtra(DeliveryAddressActivity.Companion.getIntentAlternateAddressConfigOrdinal(), checkOut.getAlternateAddressConfig().ordinal());
                }
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mainIntent.putExtra("deliverTo", checkOut.getDeliverTo());
                mainIntent.putExtra("child_details", child);
                // The built checkout request travels under the "WhichScreen" key.
                mainIntent.putExtra("WhichScreen", cartCheckOut);
                mainIntent.putExtra("tax", checkOut.getTax());
                mainIntent.putExtra("total_price", checkOut.getPrice());
                mainIntent.putExtra("tag_ids", checkOut.getOrderId());
                startActivity(mainIntent);
            } else if (checkOut.getStatusCode() == 1) {
                // The server reported an empty cart, so the local copy is cleared to match.
                db.removeAllProductFromCart(child.getId(),vendorId);
                Toast.makeText(context, context.getResources().getString(R.string.cart_is_empty), Toast.LENGTH_SHORT).show();
            } else if (checkOut.getStatusCode() == 2) {
                List<StoreProduct> cartProducts = checkOut.getCartProducts();
                List<String> remainingProducts = new ArrayList<>();
                List<CartAdd> cartAdds = new ArrayList<>();
                if (cartProducts != null && cartProducts.size() > 0) {
                    // Both loops run backwards so that removing a SKU or a product by index does
                    // not skip the next one.
                    for (int i = cartProducts.size() - 1; i >= 0; i--) {
                        for (int j = cartProducts.get(i).getSkus().size() - 1; j >= 0; j--) {
                            ProductSkus productSkus = cartProducts.get(i).getSkus().get(j);
                            if (productSkus.getAvailableQuantity() != null) {
                                // Negative stock is clamped to 0 before the comparison.
                                if (productSkus.getAvailableQuantity() < 0) {
                                    productSkus.setAvailableQuantity(Math.max(0, productSkus.getAvailableQuantity()));
                                }
                                // Example: 3 requested and 1 available sets the quantity to 1,
                                // records a CartAdd with 1 and drops the SKU from the product.
                                // SKUs with null availability are left as they are.
                                if (productSkus.getAvailableQuantity() < productSkus.getQuantity()) {
                                    productSkus.setQuantity(productSkus.getAvailableQuantity());
                                    CartAdd cartAdd = new CartAdd();
                                    cartAdd.setChildId(child.getId());
                                    cartAdd.setSkuId(productSkus.getId());
                                    cartAdd.setQuantity(productSkus.getQuantity());
                                    cartAdds.add(cartAdd);
                                    cartProducts.get(i).getSkus().remove(j);
                                    if (!remainingProducts.contains(cartProducts.get(i).getTitle())) {
                                        remainingProducts.add(cartProducts.get(i).getTitle());
                                    }
                                }
                            }
                        }
                        // A product left with no SKUs is removed, so only unaffected products are
                        // written back to the db below.
                        if (cartProducts.get(i).getSkus().size() == 0) {
                            cartProducts.remove(i);
                        }
                    }
                    db.updateProduct(cartProducts, child.getId(),vendorId);
                    db.addAllProductToCart(cartProducts, child.getId(),vendorId);
                }
                // The reduced quantities are sent with modifyCart. Its callbacks only hide the
                // spinner and ignore the outcome, and the dialog is shown at once without waiting
                // for them. The null check keeps the callbacks from touching a missing spinner.
                if (!remainingProducts.isEmpty()) {
                    StoreService storeService = ((AppRennonor) AppRennonor.getAppContext()).getNetComponent().getRetrofit().create(StoreService.class);
                    progressView.start();
                    progressView.setVisibility(View.VISIBLE);
                    Call<Void> call = storeService.modifyCart(loggedInUserId, vendorId,cartAdds);
                    call.enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (progressView == null)
                                return;
                            progressView.stop();
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            if (progressView == null)
                                return;
                            progressView.stop();
                            progressView.setVisibility(View.GONE);

                        }
                    });
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setTitle("Product(s) out of stock");
                    dialogBuilder.setMessage("The following product(s) has been removed from the cart: \n\n" + TextUtils.join("\n\n", remainingProducts));
                    dialogBuilder.show();
                } else {
                    // Status 2 with no stock shortfall just reports that the cart changed.
                    Toast.makeText(context, context.getResources().getString(R.string.cart_items_has_been_changed), Toast.LENGTH_SHORT).show();
                }
            } else if (checkOut.getStatusCode() == 3) {
                // Updated products from the server are saved so the refresh at the end shows the
                // new prices. The user stays on this screen.
                List<StoreProduct> cartProducts = checkOut.getCartProducts();
                if (cartProducts != null && cartProducts.size() > 0) {
                    db.updateProduct(cartProducts, child.getId(),vendorId);
                    db.addAllProductToCart(cartProducts, child.getId(),vendorId);
                }
                Toast.makeText(context, context.getResources().getString(R.string.price_has_been_changed), Toast.LENGTH_SHORT).show();
            } else if (checkOut.getStatusCode() == 5) {
                // Uses the same shortfall scan as status 2, but SKUs are not removed, the db is
                // not updated and no modifyCart call is made.
                List<StoreProduct> cartProducts = checkOut.getCartProducts();
                List<String> remainingProducts = new ArrayList<>();
                List<CartAdd> cartAdds = new ArrayList<>();
                if (cartProducts != null && cartProducts.size() > 0) {
                    for (int i = cartProducts.size() - 1; i >= 0; i--) {
                        for (int j = cartProducts.get(i).getSkus().size() - 1; j >= 0; j--) {
                            ProductSkus productSkus = cartProducts.get(i).getSkus().get(j);
                            if (productSkus.getAvailableQuantity() != null) {
                                if (productSkus.getAvailableQuantity() < 0) {
                                    productSkus.setAvailableQuantity(Math.max(0, productSkus.getAvailableQuantity()));
                                }
                                if (productSkus.getAvailableQuantity() < productSkus.getQuantity()) {
                                    productSkus.setQuantity(productSkus.getAvailableQuantity());
                                    CartAdd cartAdd = new CartAdd();
                                    cartAdd.setChildId(child.getId());
                                    cartAdd.setSkuId(productSkus.getId());
                                    cartAdd.setQuantity(productSkus.getQuantity());
                                    cartAdds.add(cartAdd);
                                    if (!remainingProducts.contains(cartProducts.get(i).getTitle())) {
                                        remainingProducts.add(cartProducts.get(i).getTitle());
                                    }
                                }
                            }
                        }
                    }
                }
                if (!remainingProducts.isEmpty()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setTitle("Product(s) out of stock");
                    if (remainingProducts.size() == 1) {
                        dialogBuilder.setMessage(remainingProducts.get(0) + " is not available at the moment. You will be notified once the product is back in stock.");
                    } else {
                        dialogBuilder.setMessage("The following product are not available at the moment. You will be notified once these products are back in stock.: \n\n" + TextUtils.join("\n\n", remainingProducts));
                    }
                    // Both the dismiss listener and the OK button close the activity, so any way
                    // out of the dialog leaves this screen.
                    dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    dialogBuilder.show();
                } else {
                    // With no shortfall found, the screen closes after the toast.
                    Toast.makeText(context, "Cannot go ahead", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            // Runs after every status, including after starting another activity or requesting
            // finish, so the list always reflects the db state.
            setUpCartProduct();
        }

        @Override
        public void onUnauthorized() {
            // Same handling as the kit list listener: stop the spinner and show a toast, with no
            // other state change.
            progressView.stop();
            progressView.setVisibility(View.GONE);
            Toast.makeText(context, getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(String error) {
            progressView.stop();
            progressView.setVisibility(View.GONE);
            if (error != null) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Re-enters onResume to refresh. Within 5 seconds of launch this only updates visibility and
     * does not re-fetch.
     */
    @Override
    public void onSuccess() {
        onResume();
    }

    @Override
    public void onAddClick(long kitId, long productId) {
        // Not cancelable, so the user must close the dialog through its own controls rather than
        // by tapping outside.
        final CartCustomizeKitListDialogFragment dialog = CartCustomizeKitListDialogFragment.Companion.newInstanceForAdd(child.getId(),vendorId,productId, kitId);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(),"CartCustomizeKitListDialogFragment");
    }
}
