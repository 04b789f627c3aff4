/*
 * Binds each kit cart entry to a card row showing its image, name, size and colour, price and a
 * 1–10 quantity spinner, and sends quantity changes and removals to the server. Handlers wired in
 * onBindViewHolder build a one-item CartAdd list and pass it to addProductToCart, which shows
 * progressView and runs a StoreTask whose result comes back to addToCartListener. Before each
 * request the handlers record positionTemp, quantityCountTemp and isProductRemove, and the
 * callback reads them to update the local database, the list and the total. A visible progressView
 * marks a request in flight, and most handlers then do nothing. The context must be a
 * CartKitActivity that also implements CustomListener.MenuListener.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.store.CartKitActivity;
import com.rennonor.SchoolDiary.activity.store.SingleCartProductActivity;
import com.rennonor.SchoolDiary.async.StoreTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.fragments.CartCustomizeKitListDialogFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Cart;
import com.rennonor.SchoolDiary.pojo.CartAdd;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ProductSkus;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;
import com.rennonor.SchoolDiary.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CartKitAdapter extends RecyclerView.Adapter<CartKitAdapter.Holder> {

    /**
     * Rows shown by the adapter; quantity changes and removals update this same list object in
     * place rather than a copy.
     */
    private List<Cart> cartList;
    private Context context;
    /**
     * Request spinner; while it is visible the spinner, edit and card-area quantity handlers do
     * nothing, so it also acts as the busy flag.
     */
    public ProgressView progressView;
    private Child child;
    /**
     * Screen-level total, rewritten as the sum of quantity × price over every row after each
     * change.
     */
    private TextView totalPrice;
    private CustomListener.MenuListener menuListener;
    private SqliteHelper.DatabaseHandler db;
    private long loggedInUserId;
    private FragmentManager fragmentManager;
    /**
     * Set by a touch on the spinner or a tap on its card; onItemSelected sends a request only
     * while it is true, so selections made by setSelection during binding send nothing. The delete
     * handler clears it.
     */
    private boolean quantityClickable;
    /**
     * Tells the shared callback that the pending request removes a row (quantity 0) rather than
     * changing a quantity; every callback outcome clears it.
     */
    private boolean isProductRemove;
    /**
     * Row index of the pending request, read by onSuccess to find the cart entry to update or
     * remove.
     */
    private int positionTemp;
    /**
     * New quantity of the pending update, written to the local database when the server accepts
     * it.
     */
    public int quantityCountTemp;
    private long vendorId;


    /**
     * The context is cast to MenuListener and a failed cast is rethrown with its own message; the
     * database handle comes from the per-user helper, and an exception there is only printed.
     */
    public CartKitAdapter(Context context, List<Cart> cartList, Child child, ProgressView progressView, TextView totalPrice, long loggedInUserId, long vendorId, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.cartList = cartList;
        this.child = child;
        this.progressView = progressView;
        this.totalPrice = totalPrice;
        this.loggedInUserId = loggedInUserId;
        this.vendorId = vendorId;
        try {
            menuListener = (CustomListener.MenuListener) context;
        } catch (ClassCastException ex) {
            throw new ClassCastException("Fragment must implement AdapterCallback.");
        }
        try {
            db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because getItemViewType returns the position, each holder serves a single position and is
     * not reused for other rows.
     */
    @Override
    public CartKitAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new View
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.cart_kit_item, null, false);
        return new Holder(itemLayoutView, context, cartList);

    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {

        // Spinner choices; index i stands for quantity i + 1, so quantity 4 is selected as index 3
        // and index 3 parses back to 4.
        final String[] itemCount = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        final int cartPosition = position;
        final Cart cart = cartList.get(cartPosition);

        // The custom drop-down background is applied only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.quantity.setBackgroundResource(R.drawable.quantity_spinner_drop_down);
        }

        // Only SKUs whose type is "default" (any letter case) are kept; if the loop throws, for
        // example on a null type, the entries collected so far are kept.
        List<ProductSkus> productSkusList = db.getSKUSByProductId(cart.getProductId(), true);    //fetch by product id
        List<ProductSkus> defaultSkusList = new ArrayList<>();

        try {
            for (ProductSkus productSkus : productSkusList) {
                if (productSkus.getType().equalsIgnoreCase("default")) {
                    defaultSkusList.add(productSkus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With exactly one default SKU the row price is that SKU's price × quantity (price 250,
        // quantity 2 gives 500); with none or several it uses the cart entry's own price.
        if (defaultSkusList.size() == 1) {

            holder.productPrice.setText(IOUtils.getFormatedAmount(context, defaultSkusList.get(0).getPrice().getPrice() * cart.getQuantity(), loggedInUserId));

        } else {

            holder.productPrice.setText(IOUtils.getFormatedAmount(context, cart.getPrice() * cart.getQuantity(), loggedInUserId));

        }

        // The first row hands its edit button to the activity.
        if (cartPosition == 0) {
            ((CartKitActivity) context).editBtnTemp = holder.editBtn;
        }

        // Kept for the spinner listener, which rewrites this row's price when the quantity
        // changes.
        final TextView totalPriceTemp = holder.productPrice;


        holder.productName.setText(cart.getTitle());

        Logger.logger("cart.getUrl() = " + cart.getUrl());

        // The image source is tried in order: the cart URL, then the first stored product image,
        // then a placeholder. Each Glide listener hides the row's progress bar and returns false,
        // so Glide still places the result in the ImageView.
        if (cart.getUrl() != null) {

            Glide.with(context).load(cart.getUrl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {

                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {

                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.productImage);
        } else {

            List<String> listProductImage = db.getProductImages(cart.getProductId(), true);

            if (listProductImage.size() > 0) {
                Glide.with(context).load(listProductImage.get(0)).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {

                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {

                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.productImage);
            } else {

                holder.progressBar.setVisibility(View.GONE);
                holder.productImage.setBackgroundResource(R.drawable.no_media_store);
            }
        }

        // Size and colour are hidden first so that an entry without those attributes shows
        // neither.
        holder.sizeText.setVisibility(View.GONE);
        holder.sizeValue.setVisibility(View.GONE);
        holder.colorText.setVisibility(View.GONE);
        holder.colorValue.setVisibility(View.GONE);
        // If several size attributes exist, the last one wins.
        for (ProductSkus.Attributes attributes : cart.getAttributes()) {
            if (attributes.getType() != null && attributes.getType().equals("size")) {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeValue.setVisibility(View.VISIBLE);
                holder.sizeValue.setText(attributes.getValue());
            }

            if (attributes.getType() != null && attributes.getType().equals("color")) {
                holder.colorText.setVisibility(View.VISIBLE);
                holder.colorValue.setVisibility(View.VISIBLE);
                // The colour view's background must be a GradientDrawable, and the value must be a
                // string Color.parseColor accepts, such as "#FF0000".
                GradientDrawable mdrawable = (GradientDrawable) holder.colorValue.getBackground();
                mdrawable.setColor(Color.parseColor(attributes.getValue()));

            }
        }

        // A "dummy" entry shows a prompt chosen from the product's stored attributes: both size
        // and colour, colour only, size only, or a generic variant message. Tapping the prompt
        // opens the non-cancelable customize dialog for this SKU, product and quantity.
        if (cart.getType().equalsIgnoreCase("dummy")) {
            List<StoreProduct.Attributes> productAttributes = db.getAttributesByProductId(cart.getProductId(), true);   //fetch by product id
            Boolean isSize = false, isColor = false;
            for (StoreProduct.Attributes attributes : productAttributes) {
                if (attributes.getType() != null && attributes.getType().equals("size")) {
                    isSize = true;
                } else if (attributes.getType() != null && attributes.getType().equals("color")) {
                    isColor = true;
                }
            }
            String dummyText = "Please select a variant.";
            if (isSize && isColor) {
                dummyText = "Please select size and color";
            } else if (isColor) {
                dummyText = "Please select color";
            } else if (isSize) {
                dummyText = "Please select size";
            }

            holder.dummyProductType.setText(dummyText);
            holder.dummyProductType.setVisibility(View.VISIBLE);

            holder.dummyProductType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.logger("skuid: " + cart.getSkuId() + " PId: " + cart.getProductId());
                    CartCustomizeKitListDialogFragment fragment = CartCustomizeKitListDialogFragment.Companion.newInstanceForCustomize(child.getId(),
                            vendorId, cart.getSkuId(), cart.getProductId(), cart.getQuantity());
                    fragment.setCancelable(false);
                    fragment.show(fragmentManager, "CartCustomizeKitListDialogFragment");
                }

            });
        } else {
            holder.dummyProductType.setVisibility(View.GONE);
        }

        // While the prompt is visible the quantity controls are disabled. Otherwise they are
        // enabled, and tapping the card around the spinner opens it when no request is running;
        // setting the click listener also makes that card clickable again.
        if (holder.dummyProductType.getVisibility() == View.VISIBLE) {
            holder.spinnerLayout.setClickable(false);
            holder.spinnerLayout.setEnabled(false);
            holder.quantity.setEnabled(false);
            holder.quantity.setClickable(false);
        } else {
            holder.spinnerLayout.setEnabled(true);
            holder.quantity.setEnabled(true);
            holder.quantity.setClickable(true);
            holder.spinnerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (progressView != null && progressView.getVisibility() == View.GONE) {

                        holder.quantity.setEnabled(true);
                        holder.quantity.setClickable(true);
                        // v is the spinner's surrounding card, so the spinner is looked up inside
                        // it.
                        Spinner quantitySpinner = (Spinner) v.findViewById(R.id.quantity);
                        quantitySpinner.performClick();
                        quantityClickable = true;
                    }
                }
            });


        }

        // Each bind builds a fresh spinner adapter over the same ten choices.
        QuantitySpinnerAdapter adapterQuantity = new QuantitySpinnerAdapter(context, Arrays.asList(itemCount));

        holder.quantity.setAdapter(adapterQuantity);


        final int quantity = cart.getQuantity();
        // The quantity must be 1–10 to map onto an index; passing false selects without animating.
        holder.quantity.setSelection(quantity - 1, false);

        // The delete button is made visible only for entries flagged as deleted.
        if (cart.isDeleted()) {
            holder.deleteBtn.setVisibility(View.VISIBLE);
        }

        // When the entry fails its minimum-quantity check, the required minimum is shown under it.
        if (cart.isMinQuantityValidation()) {
            holder.minQtyVal.setVisibility(View.VISIBLE);
            holder.minQtyVal.setText(context.getResources().getString(R.string.minimum_quantity_col) + " " + cart.getMinimumQuantity());
        } else {
            holder.minQtyVal.setVisibility(View.GONE);
        }

        // This if has no braces, so it governs only the touch listener below; the listener returns
        // false so the spinner still receives the touch.
        if (holder.dummyProductType.getVisibility() != View.VISIBLE)

            holder.quantity.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    quantityClickable = true;
                    return false;
                }
            });
        // Opens the product detail screen with this entry, the child and WhichScreen set to true.
        // On Lollipop and above the image, name and price animate across as shared elements under
        // the names given here.
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SingleCartProductActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair<View, String> p1 = Pair.create((View) holder.productImage, "productImage");
                    Pair<View, String> p2 = Pair.create((View) holder.productName, "productName");
                    Pair<View, String> p3 = Pair.create((View) holder.productPrice, "priceValue");
                    intent.putExtra("tag_ids", cart);
                    intent.putExtra("child_details", child);
                    intent.putExtra("WhichScreen", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((CartKitActivity) context, p1, p2, p3);
                    context.startActivity(intent, options.toBundle());
                } else {
                    intent.putExtra("tag_ids", cart);
                    intent.putExtra("child_details", child);
                    intent.putExtra("WhichScreen", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            }
        });

        // The selection listener is registered in a posted runnable, so it is attached after this
        // bind returns; quantityClickable and the quantity comparison further filter out
        // selections the user did not make.
        holder.quantity.post(new Runnable() {
            public void run() {
                holder.quantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // A request is sent only when none is running, the user has touched the
                        // control and the quantity actually differs. The row price is then
                        // recomputed from the cart price, not the default SKU price, the list
                        // entry is updated and the total is summed again. For example, rows of 2 ×
                        // 100 and 1 × 50 with the first changed to 3 give 350.
                        if (progressView != null && progressView.getVisibility() == View.GONE && quantityClickable && cart.getQuantity() != Integer.parseInt(itemCount[position])) {
                            int quantity = Integer.parseInt(itemCount[position]);
                            positionTemp = cartPosition;
                            totalPriceTemp.setText(IOUtils.getFormatedAmount(context, cartList.get(cartPosition).getPrice() * quantity, loggedInUserId));
                            cartList.get(cartPosition).setQuantity(quantity);
                            quantityCountTemp = quantity;

                            double totalPricingCount = 0.0;
                            for (Cart cart1 : cartList) {
                                totalPricingCount += cart1.getQuantity() * cart1.getPrice();
                            }

                            totalPrice.setText(IOUtils.getFormatedAmount(context, totalPricingCount, loggedInUserId));
                            List<CartAdd> cartAdds = new ArrayList<>();
                            CartAdd cartAdd = new CartAdd();
                            cartAdd.setChildId(child.getId());
                            cartAdd.setQuantity(quantity);
                            cartAdd.setSkuId(cart.getSkuId());
                            cartAdds.add(cartAdd);
                            addProductToCart(cartAdds);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        // The popup opens only when no request is running, and its clicks are bound to this row's
        // cart entry.
        holder.editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (progressView != null && progressView.getVisibility() == View.GONE) {
                    PopupMenu popup = new PopupMenu(context, holder.editBtn);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.store_popup_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new MenuItemClickListener(cart));
                    popup.show();
                }

            }
        });

        // A removal is sent as quantity 0 for this SKU and is not blocked by a running request.
        holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProductRemove = true;
                positionTemp = cartPosition;
                quantityClickable = false;
                List<CartAdd> cartAdds = new ArrayList<>();
                CartAdd cartAdd = new CartAdd();
                cartAdd.setChildId(child.getId());
                cartAdd.setQuantity(0);
                cartAdd.setSkuId(cart.getSkuId());
                cartAdds.add(cartAdd);
                addProductToCart(cartAdds);
            }
        });


        // Fonts are reapplied on every bind.
        FontUtils.setFont(context, holder.productName, FontUtils.MYRIADPRO_SEMIBOLD, 0.0F);
        FontUtils.setFont(context, holder.sizeText, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.sizeValue, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.colorText, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.colorValue, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.quantityText, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.productPrice, FontUtils.MYRIADPRO_SEMIBOLD, 0.0F);

    }


    /**
     * The id equals the position, so it follows the slot and not the cart entry after a removal.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return cartList.size();
    }

    /**
     * Holds the row's views, looked up once per holder; productPrice and progressBar take their
     * ids from com.rennonor.R instead of the app module's R.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        Context context;
        CardView spinnerLayout, card_view;
        Spinner quantity;
        ImageView deleteBtn, editBtn, productImage;
        TextView quantityText, productName, sizeText, sizeValue, colorText, colorValue, productPrice, minQtyVal, dummyProductType;
        ProgressBar progressBar;

        public Holder(View view, Context context, List<Cart> cartList) {
            super(view);
            this.quantity = (Spinner) view.findViewById(R.id.quantity);
            this.spinnerLayout = (CardView) view.findViewById(R.id.spinnerLayout);
            this.card_view = (CardView) view.findViewById(R.id.card_view);
            this.productName = (TextView) view.findViewById(R.id.productName);
            this.sizeText = (TextView) view.findViewById(R.id.sizeText);
            this.sizeValue = (TextView) view.findViewById(R.id.sizeValue);
            this.quantityText = (TextView) view.findViewById(R.id.quantityText);
            this.productPrice = (TextView) view.findViewById(com.rennonor.R.id.productPrice);
            this.editBtn = (ImageView) view.findViewById(R.id.editBtn);
            this.productImage = (ImageView) view.findViewById(R.id.productImage);
            this.colorText = (TextView) view.findViewById(R.id.colorText);
            this.colorValue = (TextView) view.findViewById(R.id.colorValue);
            this.deleteBtn = (ImageView) view.findViewById(R.id.deleteBtn);
            this.minQtyVal = (TextView) view.findViewById(R.id.minQtyVal);
            this.dummyProductType = (TextView) view.findViewById(R.id.dummyProductType);
            this.progressBar = (ProgressBar) view.findViewById(com.rennonor.R.id.progressBar);


        }
    }

    /**
     * Handles the edit popup for one entry: customize opens the dialog with the current quantity,
     * while add opens it in add mode without a quantity. It returns true only for those two items.
     */
    class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        private Cart cart;

        public MenuItemClickListener(Cart cart) {
            this.cart = cart;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {

                case R.id.action_customize: {

                    Logger.logger("skuid: " + cart.getSkuId() + " PId: " + cart.getProductId());

                    CartCustomizeKitListDialogFragment fragment = CartCustomizeKitListDialogFragment.Companion.newInstanceForCustomize(child.getId(),
                            vendorId, cart.getSkuId(), cart.getProductId(), cart.getQuantity());
                    fragment.setCancelable(false);
                    fragment.show(fragmentManager, "CartCustomizeKitListDialogFragment");

                    return true;
                }

                case R.id.action_add: {

                    Logger.logger("skuid: " + cart.getSkuId() + " PId: " + cart.getProductId());

                    CartCustomizeKitListDialogFragment fragment = CartCustomizeKitListDialogFragment.Companion.newInstanceForAdd(child.getId(),
                            vendorId, cart.getSkuId(), cart.getProductId());
                    fragment.setCancelable(false);
                    fragment.show(fragmentManager, "CartCustomizeKitListDialogFragment");

                    return true;
                }

                default:
                    break;
            }
            return false;
        }
    }

    /**
     * One callback instance serves every request, so it relies on positionTemp, quantityCountTemp
     * and isProductRemove still describing the last request sent.
     */
    CustomListener.StringListener addToCartListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String response, long userId) {

            // On a removal the entry is deleted from the local cart and the list, the total is
            // summed again and the activity is asked to refresh its menu; on an update the new
            // quantity is saved locally.
            if (isProductRemove) {
                isProductRemove = false;

                db.removeProductFromCart(cartList.get(positionTemp).getSkuId(), child.getId(), vendorId);
                cartList.remove(positionTemp);

                double totalPricingCount = 0.0;
                for (Cart cart1 : cartList) {
                    totalPricingCount += cart1.getQuantity() * cart1.getPrice();
                }

                totalPrice.setText(IOUtils.getFormatedAmount(context, totalPricingCount, loggedInUserId));
                menuListener.setMenuItemVisible();

            } else {

                db.addProductToCart(cartList.get(positionTemp).getProductId(), quantityCountTemp, cartList.get(positionTemp), child.getId(), vendorId);
            }

            ((CartKitActivity) context).setUpCartProduct();
            // The whole list is redrawn, and hiding progressView re-enables the handlers that
            // check it.
            notifyDataSetChanged();
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }


        @Override
        public void onUnauthorized() {
            isProductRemove = false;
            progressView.stop();
            progressView.setVisibility(View.GONE);
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onError(String reason) {
            isProductRemove = false;
            progressView.stop();
            progressView.setVisibility(View.GONE);
            if (reason != null) {
                Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.oops_something_went_wrong_please_try_again_later, Toast.LENGTH_SHORT).show();

            }
        }
    };

    /**
     * When offline, only the network check runs: no request is made, no spinner is shown and the
     * callback is never invoked. Otherwise the spinner is shown before the task starts, which
     * blocks further quantity and edit actions until a callback hides it.
     */
    public void addProductToCart(final List<CartAdd> cartAdds) {
        if (!IOUtils.isConnectingToInternet(context)) {
            AppRennonor.checkNetworkConnection(context);
        } else {
            progressView.start();
            progressView.setVisibility(View.VISIBLE);
            TaskExecutor.execute(
                    new StoreTask.AddProductToCartTask(context, addToCartListener,
                            cartAdds, loggedInUserId, vendorId));
        }
    }
}
