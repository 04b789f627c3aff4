/*
 * Shows cart entries as RecyclerView rows with image, name, size and color attributes, a line
 * price and a 1–10 quantity spinner, and keeps a total-price TextView owned by the caller up to
 * date. Quantity changes and remove taps both call addProductToCart, which shows the progress view
 * and runs a StoreTask through TaskExecutor. When that request ends, addToCartListener copies the
 * result into the local SQLite cart. The pending request is described by the fields positionTemp,
 * quantityCount and isProductRemove, which are set before the call and read by the listener. The
 * spinner and its wrapper ignore input while the progress view is visible.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rey.material.widget.ProgressView;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.store.CartActivity;
import com.rennonor.SchoolDiary.activity.store.SingleCartProductActivity;
import com.rennonor.SchoolDiary.async.StoreTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Cart;
import com.rennonor.SchoolDiary.pojo.CartAdd;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ProductSkus;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.Holder> {

    private List<Cart> cartList;
    private Context context;
    private Child child;
    private TextView totalPrice;
    /**
     * Static, so every CartAdapter instance shares it; it holds the quantity picked in the latest
     * spinner change, and onSuccess writes that value to the database.
     */
    public static int quantityCount;
    public ProgressView progressView;
    private long loggedInUserId;
    /**
     * Index of the row whose request is pending; the spinner listener and the remove button set
     * it, and onSuccess reads it.
     */
    private int positionTemp;
    /**
     * Local per-user database handle; it stays null if getSqliteHelper throws, because the
     * constructor only prints that exception.
     */
    private SqliteHelper.DatabaseHandler db;
    private long vendorId;
    /**
     * True while a remove request is pending; it picks the removal branch in onSuccess, and every
     * listener outcome clears it.
     */
    private boolean isProductRemove;

    /**
     * The progressView and totalPrice views belong to the caller; this adapter starts, hides and
     * rewrites them.
     */
    public CartAdapter(Context context, List<Cart> cartList, Child child, ProgressView progressView, TextView totalPrice, long loggedInUserId, long vendorId) {
        this.context = context;
        this.cartList = cartList;
        this.child = child;
        this.progressView = progressView;
        this.totalPrice = totalPrice;
        this.loggedInUserId = loggedInUserId;
        this.vendorId = vendorId;
        try {
            this.db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CartAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with a null parent, so any layout_ attributes on the item's root are not
        // resolved against the RecyclerView.
        final View view = inflater.inflate(R.layout_2.cart_item, null, false);
        return new Holder(view, context, cartList);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int cartPosition) {

        // Spinner choices, where position p means quantity p+1; a cart quantity of 3 is therefore
        // shown at index 2.
        final String[] itemCount = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        final Cart cart = cartList.get(cartPosition);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            holder.quantity.setBackgroundResource(R.drawable.quantity_spinner_drop_down);
        }
        holder.productName.setText(cart.getTitle());
        final TextView totalPriceTemp = holder.productPrice;
        // The line price is unit price times quantity; for example, 2.5 × 4 gives 10.0, formatted
        // for the logged-in user.
        holder.productPrice.setText(IOUtils.getFormatedAmount(context, cart.getPrice() * cart.getQuantity(), loggedInUserId));

        // The progress bar is hidden only when the image loads; returning false from both
        // callbacks leaves the error and success handling to Glide's target.
        if (cart.getUrl() != null) {
            Glide.with(context).load(cart.getUrl()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.progressBar.setVisibility(View.GONE);
                    return false;
                }
            }).into(holder.productImage);

        } else {
            // No image URL on the cart item: fall back to locally stored product images
            List<String> imageList = db.getProductImages(cart.getProductId(), false);

            // Only the first stored image is shown.
            if (imageList.size() > 0) {
                Glide.with(context).load(imageList.get(0)).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        holder.progressBar.setVisibility(View.GONE);
                        return false;
                    }
                }).into(holder.productImage);
            } else {
                // With neither a URL nor a stored image, the loading indicator is removed and a
                // placeholder background is shown.
                holder.progressBar.setVisibility(View.GONE);
                holder.productImage.setBackgroundResource(R.drawable.no_media_store);
            }
        }

        // Only attributes of type "size" and "color" affect the row. A color value must be a
        // string Color.parseColor accepts, such as "#FF0000", and colorValue's background must be
        // a GradientDrawable for the cast below.
        for (ProductSkus.Attributes attributes : cart.getAttributes()) {
            if (attributes.getType() != null && attributes.getType().equals("size")) {
                holder.sizeText.setVisibility(View.VISIBLE);
                holder.sizeValue.setVisibility(View.VISIBLE);
                holder.sizeValue.setText(attributes.getValue());
            }
            if (attributes.getType() != null && attributes.getType().equals("color")) {
                holder.colorText.setVisibility(View.VISIBLE);
                holder.colorValue.setVisibility(View.VISIBLE);
                ((GradientDrawable) holder.colorValue.getBackground()).setColor(Color.parseColor(attributes.getValue()));
            }
        }

        QuantitySpinnerAdapter adapter = new QuantitySpinnerAdapter(context, Arrays.asList(itemCount));
        holder.quantity.setAdapter(adapter);
        int quantityOfItem = cart.getQuantity();
        // Assumes the stored quantity is between 1 and 10, matching itemCount.
        holder.quantity.setSelection(quantityOfItem - 1);

        holder.quantity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setSelection above can fire this callback with the current quantity; the
                // inequality check skips that call and any reselection, and the visibility check
                // skips changes while a request runs. For example, moving from 2 to 5 sets the
                // line to price × 5, stores 5 in the cart entry and sums every entry again for the
                // total.
                if (progressView != null && progressView.getVisibility() == View.GONE && cart.getQuantity() != Integer.parseInt(itemCount[position])) {
                    quantityCount = Integer.parseInt(itemCount[position]);
                    positionTemp = cartPosition;
                    totalPriceTemp.setText(IOUtils.getFormatedAmount(context, cartList.get(cartPosition).getPrice() * quantityCount, loggedInUserId));
                    // The new quantity goes into the list before the server call, so the total
                    // below already includes it.
                    cartList.get(cartPosition).setQuantity(quantityCount);
                    double totalCartPrice = 0;
                    for (Cart cartTemp : cartList) {
                        totalCartPrice = totalCartPrice + (cartTemp.getQuantity() * cartTemp.getPrice());
                    }
                    totalPrice.setText(IOUtils.getFormatedAmount(context, totalCartPrice, loggedInUserId));

                    // The request carries one CartAdd with the new absolute quantity for this SKU
                    // and child.
                    List<CartAdd> cartAddArrayList = new ArrayList<>();
                    CartAdd cartAdd = new CartAdd();
                    cartAdd.setChildId(child.getId());
                    cartAdd.setQuantity(quantityCount);
                    cartAdd.setSkuId(cart.getSkuId());
                    cartAddArrayList.add(cartAdd);
                    addProductToCart(cartAddArrayList);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tapping the card around the spinner opens the spinner, unless a request is running;
        // findViewById searches inside the clicked view.
        holder.spinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressView != null && progressView.getVisibility() == View.GONE) {
                    Spinner spinnerImpressions = (Spinner) v.findViewById(R.id.quantity);
                    spinnerImpressions.performClick();
                }
            }
        });

        // Opens SingleCartProductActivity with the cart under "tag_ids" and the child under
        // "child_details".
        holder.card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SingleCartProductActivity.class);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // Apply activity transition
                    Pair<View, String> pairImage;
                    // The transition names must match the shared-element names in the target
                    // layout; the cast below requires the adapter's context to be a CartActivity
                    // on Lollipop and later.
                    pairImage = Pair.create((View) holder.productImage, "productImage");

                    Pair<View, String> pairName;
                    pairName = Pair.create((View) holder.productName, "productName");

                    Pair<View, String> pairPrice;
                    pairPrice = Pair.create((View) holder.productPrice, "priceValue");
                    intent.putExtra("tag_ids", cart);
                    intent.putExtra("child_details", child);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((CartActivity) context, pairImage, pairName, pairPrice);
                    context.startActivity(intent, options.toBundle());
                } else {
                    intent.putExtra("tag_ids", cart);
                    intent.putExtra("child_details", child);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(intent);
                }
            }
        });

        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is sent as quantity 0 for the SKU; the flag tells onSuccess to delete
                // the row locally. Unlike the spinner, this listener does not check the progress
                // view.
                isProductRemove = true;
                positionTemp = cartPosition;
                List<CartAdd> cartAddArrayList = new ArrayList<>();
                CartAdd cartAdd = new CartAdd();
                cartAdd.setChildId(child.getId());
                cartAdd.setQuantity(0);
                cartAdd.setSkuId(cart.getSkuId());
                cartAddArrayList.add(cartAdd);
                addProductToCart(cartAddArrayList);
            }
        });

        // Fonts are applied on every bind because holders are rebound.
        FontUtils.setFont(context, holder.productName, FontUtils.MYRIADPRO_SEMIBOLD, 0.0F);
        FontUtils.setFont(context, holder.sizeText, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.sizeValue, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.colorText, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.colorValue, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.quantityText, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.productPrice, FontUtils.MYRIADPRO_SEMIBOLD, 0.0F);
    }

    /**
     * Receives the outcome of AddProductToCartTask, and in every case hides the progress view
     * started by addProductToCart.
     */
    CustomListener.StringListener addToCartListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String data, long key) {
            // The removal branch deletes the SKU for this child and vendor, drops the list entry
            // and sums again. For example, with 2 × 3.0 and 1 × 4.0, removing the second leaves a
            // total of 6.0.
            if (isProductRemove) {
                isProductRemove = false;
                db.removeProductFromCart(cartList.get(positionTemp).getSkuId(), child.getId(), vendorId);
                cartList.remove(positionTemp);
                double totalCartPrice = 0;
                for (Cart cartTemp : cartList) {
                    totalCartPrice = totalCartPrice + (cartTemp.getQuantity() * cartTemp.getPrice());
                }
                totalPrice.setText(IOUtils.getFormatedAmount(context, totalCartPrice, loggedInUserId));
            } else {
                // The quantity branch stores quantityCount for the pending item; the total was
                // already updated in the spinner listener.
                db.addProductToCart(cartList.get(positionTemp).getProductId(), quantityCount, cartList.get(positionTemp), child.getId(), vendorId);
            }
            // Rebinds every row, which also gives the remaining rows their new positions after a
            // removal.
            notifyDataSetChanged();
            progressView.stop();
            progressView.setVisibility(View.GONE);
        }

        @Override
        public void onUnauthorized() {
            // Only the pending remove flag is cleared; the database is not touched.
            isProductRemove = false;
            progressView.stop();
            progressView.setVisibility(View.GONE);
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(String msg) {
            isProductRemove = false;
            progressView.stop();
            progressView.setVisibility(View.GONE);
            // Falls back to a generic message when the task reports no text.
            if (msg != null)
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Starting the progress view first makes the spinner listeners ignore input until the listener
     * hides it again; the result returns through addToCartListener.
     */
    public void addProductToCart(List<CartAdd> cartAdd) {
        // Progressbar is added to avoid multiple requests
        progressView.start();
        progressView.setVisibility(View.VISIBLE);
        StoreTask.AddProductToCartTask addProductToCartTask = new StoreTask.AddProductToCartTask(context,
                addToCartListener, cartAdd,
                loggedInUserId, vendorId);
        TaskExecutor.execute(addProductToCartTask);
    }

    /**
     * Each position gets its own view type, and RecyclerView pools holders by type, so a holder is
     * only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return cartList.size();
    }

    /**
     * Ids equal positions, so they shift when a row is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the views of one cart row so each bind skips the findViewById lookups.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        CardView spinnerLayout;
        CardView card_view;
        Spinner quantity;
        TextView productName;
        TextView sizeText;
        TextView sizeValue;
        TextView colorText;
        TextView colorValue;
        TextView quantityText;
        TextView productPrice;
        Context context;
        ImageView removeButton;
        ImageView productImage;
        ProgressBar progressBar;

        public Holder(View itemView, Context context, List<Cart> cartList) {
            super(itemView);

            this.quantity = (Spinner) itemView.findViewById(R.id.quantity);
            this.spinnerLayout = (CardView) itemView.findViewById(R.id.spinnerLayout);
            this.card_view = (CardView) itemView.findViewById(R.id.card_view);
            this.productName = (TextView) itemView.findViewById(R.id.productName);
            this.sizeText = (TextView) itemView.findViewById(R.id.sizeText);
            this.sizeValue = (TextView) itemView.findViewById(R.id.sizeValue);
            this.quantityText = (TextView) itemView.findViewById(R.id.quantityText);
            // productPrice and progressBar are looked up through com.rennonor.R, while the other
            // ids come from this package's R.
            this.productPrice = (TextView) itemView.findViewById(com.rennonor.R.id.productPrice);
            this.removeButton = (ImageView) itemView.findViewById(R.id.removeButton);
            this.productImage = (ImageView) itemView.findViewById(R.id.productImage);
            this.colorText = (TextView) itemView.findViewById(R.id.colorText);
            this.colorValue = (TextView) itemView.findViewById(R.id.colorValue);
            this.progressBar = (ProgressBar) itemView.findViewById(com.rennonor.R.id.progressBar);
        }
    }
}
