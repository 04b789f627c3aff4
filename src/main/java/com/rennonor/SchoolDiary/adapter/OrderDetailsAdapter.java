/*
 * Shows the products of one store order as RecyclerView rows: the title, the first SKU's price,
 * its size and color, and an image loaded with Glide. When exchange is allowed, each row's
 * checkbox adds or removes its product in a selection list that the adapter keeps across rows. The
 * host's exchange/missing button is visible only while that list is non-empty. Tapping the button
 * saves the order id, the delivery address and the selection to
 * StoreExchangeReturnPreferenceManager, then navigates to ExchangeAndMissingActivity. Tapping a
 * row opens SingleProductActivity, and tapping the status row opens the tracking link if one was
 * given.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.StoreExchangeReturnPreferenceManager;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.store.ExchangeAndMissingActivity;
import com.rennonor.SchoolDiary.activity.store.SingleProductActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.ProductSkus;
import com.rennonor.SchoolDiary.pojo.StoreOrderDeliveryAddress;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.Holder> {

    private Context context;
    List<StoreProduct> orderList;
    private Child child;
    /**
     * A button in the host layout, not in any row; every bind resets its visibility and its click
     * listener.
     */
    Button exchangeMissing;
    Long orderId;
    StoreOrderDeliveryAddress deliveryAddress;
    private boolean canExchange;
    /**
     * Checked products are kept here rather than in the row views, so the selection survives view
     * recycling and each bind restores its checkbox from it. Duplicate checks and removal rely on
     * StoreProduct's equals.
     */
    ArrayList<StoreProduct> selectedProducts = new ArrayList<>();
    /**
     * A null link hides the status view in every row and makes a tap on the status row do nothing.
     */
    private String tackingLink;

    public OrderDetailsAdapter(Context context, List<StoreProduct> orderList, Child child,
                               Button exchangeMissing, StoreOrderDeliveryAddress deliveryAddress, Long orderId,
                               boolean canExchange, String tackingLink) {
        this.context = context;
        this.orderList = orderList;
        this.child = child;
        this.exchangeMissing = exchangeMissing;
        this.deliveryAddress = deliveryAddress;
        this.orderId = orderId;
        this.canExchange = canExchange;
        this.tackingLink = tackingLink;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because the parent passed is null, the layout_ params on the item's root view are not
        // resolved against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_details_item, null, false);
        Holder holder = new Holder(view, context, orderList);
        // canExchange is fixed when the adapter is built, so the checkbox is enabled and shown or
        // hidden once per holder at creation rather than on each bind.
        holder.pdSelect.setEnabled(canExchange);
        holder.pdSelect.setVisibility(canExchange? View.VISIBLE : View.GONE);
        holder.status.setVisibility(tackingLink == null ? View.GONE : View.VISIBLE);
        return holder;
    }

    /**
     * prefs and url are overwritten on every bind, and url is read at once by the Glide call in
     * the same bind.
     */
    UserPreferenceManager prefs;
    String url = "";
    /**
     * Read once, when the adapter is constructed; later binds format prices for this user.
     */
    private long loggedInUserId = AppRennonor.getLoggedInUserId();

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        final StoreProduct storeProduct = orderList.get(position);
        holder.productName.setText(storeProduct.getTitle());
        // The price comes only from the first SKU. It is hidden when the product has no SKUs, the
        // first SKU is null, or that SKU has no price.
        if (!storeProduct.getSkus().isEmpty() && storeProduct.getSkus().get(0) != null && storeProduct.getSkus().get(0).getPrice() != null) {
            holder.priceValue.setVisibility(View.VISIBLE);
            holder.priceValue.setText(IOUtils.getFormatedAmount(context, storeProduct.getSkus().get(0).getPrice().getPrice(), loggedInUserId));
        } else
            holder.priceValue.setVisibility(View.GONE);

        if (!storeProduct.getSkus().isEmpty() && storeProduct.getSkus().get(0) != null)
            storeProduct.getSkus().get(0).getQuantity();

        // A recycled holder keeps the visibility set for its previous product, so all four views
        // are hidden first. Only product attributes typed "size" or "color" make them visible
        // again.
        holder.sizeValue.setVisibility(View.GONE);
        holder.sizeText.setVisibility(View.GONE);
        holder.colorValue.setVisibility(View.GONE);
        holder.colorText.setVisibility(View.GONE);
        if (storeProduct.getSkus().size() > 0) {
            for (StoreProduct.Attributes productAttribute : storeProduct.getAttributes()) {
                if (productAttribute.getType() != null && productAttribute.getType().equals("size")) {
                    holder.sizeValue.setVisibility(View.VISIBLE);
                    holder.sizeText.setVisibility(View.VISIBLE);
                    // The product attribute is matched to the first SKU's attribute by id, and the
                    // first match wins.
                    for (ProductSkus.Attributes skuAttribute : storeProduct.getSkus().get(0).getAttributes()) {
                        if (skuAttribute.getId() == productAttribute.getId()) {
                            holder.sizeValue.setText(skuAttribute.getValue());
                            break;
                        }
                    }
                }
                if (productAttribute.getType() != null && productAttribute.getType().equals("color")) {
                    holder.colorValue.setVisibility(View.VISIBLE);
                    holder.colorText.setVisibility(View.VISIBLE);
                    for (ProductSkus.Attributes skuAttribute : storeProduct.getSkus().get(0).getAttributes()) {
                        if (skuAttribute.getId() == productAttribute.getId()) {
                            ((GradientDrawable) holder.colorValue.getBackground()).setColor(Color.parseColor(skuAttribute.getValue()));
                            break;
                        }
                    }
                }
            }
        }
        // The image is chosen in this order: the first media of the first SKU, then the first
        // product media, then none. With none, url is empty, the spinner is hidden and a
        // placeholder background is set.
        if (!storeProduct.getSkus().isEmpty() && storeProduct.getSkus().get(0).getMedia() != null && storeProduct.getSkus().get(0).getMedia().size() > 0) {
            url = storeProduct.getSkus().get(0).getMedia().get(0).getUrl();
        } else if (storeProduct.getMedia() != null && storeProduct.getMedia().size() > 0) {
            url = storeProduct.getMedia().get(0).getUrl();
        } else {
            url = "";
            holder.progressBar.setVisibility(View.GONE);
            holder.productImage.setBackgroundResource(R.drawable.no_media_store);
        }

        // Both callbacks only hide the spinner. They return false so that Glide still runs its
        // default handling, which sets the loaded drawable or the failure state on the target.
        Glide.with(context).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                holder.progressBar.setVisibility(View.GONE);
                return false;
            }
        }).into(holder.productImage);


        // The product and child are sent as the extras "tag_ids" and "child_details". CLEAR_TOP
        // with SINGLE_TOP reuses an existing SingleProductActivity at the top of the stack instead
        // of stacking a new one.
        holder.productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent zoomImage = new Intent(context, SingleProductActivity.class);
                // From Lollipop on, the image, name and price run as shared-element transitions
                // under those transition names. The cast requires the adapter to be built with an
                // Activity context.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Pair<View, String> imagePair = Pair.create((View) holder.productImage, "productImage");
                    Pair<View, String> namePair = Pair.create((View) holder.productName, "productName");
                    Pair<View, String> priceValuePair = Pair.create((View) holder.priceValue, "priceValue");
                    zoomImage.putExtra("tag_ids", storeProduct);
                    zoomImage.putExtra("child_details", child);
                    zoomImage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                            imagePair, namePair, priceValuePair);
                    context.startActivity(zoomImage, options.toBundle());
                } else {
                    zoomImage.putExtra("tag_ids", storeProduct);
                    zoomImage.putExtra("child_details", child);
                    zoomImage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(zoomImage);
                }

            }
        });

        // A click listener is used instead of a checked-change listener, so the setChecked call
        // below can restore state without running this selection logic. notifyDataSetChanged
        // rebinds every row, so all checkboxes and the button are reset from the updated list.
        holder.pdSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.pdSelect.isChecked()) {
                    if (!selectedProducts.contains(storeProduct))
                        selectedProducts.add(storeProduct);
                } else {
                    if (selectedProducts.contains(storeProduct))
                        selectedProducts.remove(storeProduct);
                }
                // shown here too: shown during the list's layout, the button below it is laid out only at a later layout
                exchangeMissing.setVisibility(selectedProducts.isEmpty() ? View.GONE : View.VISIBLE);
                notifyDataSetChanged();
            }
        });

        // Because holders are recycled, the checkbox state must come from selectedProducts;
        // otherwise a row would keep the tick of the product it showed before.
        holder.pdSelect.setChecked(selectedProducts.contains(storeProduct));
        // Set on every bind, so the button matches the selection even when no checkbox has been
        // clicked since the list was rebuilt.
        exchangeMissing.setVisibility(selectedProducts.isEmpty() ? View.GONE : View.VISIBLE);

        holder.orderStatusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(tackingLink == null)
                    return;
                // ACTION_VIEW lets the system choose an app for the link; startActivity throws
                // ActivityNotFoundException if none can handle it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tackingLink));
                context.startActivity(intent);
            }
        });

        // Each bind replaces this listener with an equivalent one, since it reads only adapter
        // fields. reset() runs first so that data from an earlier exchange does not mix with this
        // order's id, address and selection. The call then passes 0 as its last argument.
        exchangeMissing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoreExchangeReturnPreferenceManager storeExchangeReturnPreferenceManager =
                        new StoreExchangeReturnPreferenceManager(context);
                storeExchangeReturnPreferenceManager.reset();
                storeExchangeReturnPreferenceManager.setOrderId(orderId);
                storeExchangeReturnPreferenceManager.setOrigianlAddress(deliveryAddress);
                storeExchangeReturnPreferenceManager.setSelectedProducts(selectedProducts);
                ExchangeAndMissingActivity.Companion.clearStackHistoryAndNavigate(context, child, 0);
            }
        });

        // Fonts are applied on each bind rather than once in the holder.
        FontUtils.setFont(context, holder.productName, FontUtils.MYRIADPRO_SEMIBOLD, 0);
        FontUtils.setFont(context, holder.sizeText, FontUtils.MYRIADPRO_REGULAR, 0);
        FontUtils.setFont(context, holder.sizeValue, FontUtils.MYRIADPRO_REGULAR, 0);
        FontUtils.setFont(context, holder.colorText, FontUtils.MYRIADPRO_REGULAR, 0);
        FontUtils.setFont(context, holder.colorValue, FontUtils.MYRIADPRO_REGULAR, 0);
        FontUtils.setFont(context, holder.detailsButton, FontUtils.MYRIADPRO_SEMIBOLD, 0);
        FontUtils.setFont(context, holder.priceValue, FontUtils.MYRIADPRO_REGULAR, 0);
    }

    @Override
    public int getItemCount() {
        // orderList is held by reference, so the caller must notify the adapter after changing it.
        return orderList.size();
    }

    /**
     * Looks up each row's views once per inflation, so binds can reuse them without repeated
     * findViewById calls.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        TextView productName, sizeValue, sizeText, colorText, priceText, quantityText, quantityValue, status, priceValue;
        ImageView productImage, forward;
        Button detailsButton;
        RelativeLayout productLayout, orderStatusLayout;
        ProgressBar progressBar;
        CheckBox pdSelect;
        TextView colorValue;

        public Holder(View view, Context context, List<StoreProduct> orderList) {
            super(view);
            productImage = (ImageView) view.findViewById(R.id.productImage);
            productName = (TextView) view.findViewById(R.id.productName);
            sizeText = (TextView) view.findViewById(R.id.sizeText);
            sizeValue = (TextView) view.findViewById(R.id.sizeValue);
            colorText = (TextView) view.findViewById(R.id.colorText);
            colorValue = (TextView) view.findViewById(R.id.colorValue);
            detailsButton = (Button) view.findViewById(R.id.detailsButton);
            priceValue = (TextView) view.findViewById(R.id.priceValue);
            productLayout = (RelativeLayout) view.findViewById(R.id.productLayout);
            // This id comes from com.rennonor.R, not from the SchoolDiary package's R like the
            // other views.
            progressBar = (ProgressBar) view.findViewById(com.rennonor.R.id.progressBar);
            pdSelect = (CheckBox)view.findViewById(R.id.pdSelect);
            status = (TextView)view.findViewById(R.id.pd_status);
            orderStatusLayout = (RelativeLayout)view.findViewById(R.id.statusView);
            forward = (ImageView)view.findViewById(R.id.forward);
        }

    }
}
