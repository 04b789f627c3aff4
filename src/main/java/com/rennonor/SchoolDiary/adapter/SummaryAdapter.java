/*
 * A RecyclerView adapter that lists StoreProduct items in a summary, with name, price, size,
 * category and image. The price comes from the first SKU and is formatted for the logged-in user.
 * The image URL is taken from the first SKU's media, then from the product's media, and is
 * otherwise left empty with a placeholder background. A wrong-item URL or title, when present,
 * replaces the image or the name. The size text first comes from the SKU attribute matching a
 * "size" product attribute, and an exchange size value on the first SKU attribute then overrides
 * it.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.pojo.ProductSkus;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.SummaryViewHolder> {

    ArrayList<StoreProduct> products;
    /**
     * Shared across binds; every branch below assigns it before Glide reads it.
     */
    String url = "";
    Context context;
    private UserPreferenceManager prefs;
    /**
     * Read once when the adapter is built, so prices and preferences keep using this id for the
     * adapter's whole life.
     */
    private long loggedInUserId = AppRennonor.getLoggedInUserId();

    public SummaryAdapter(ArrayList<StoreProduct> products, Context context) {
        this.products = products;
        this.context = context;
    }

    @NonNull
    @Override
    public SummaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SummaryViewHolder assignedItemAdapter = new SummaryViewHolder(LayoutInflater
                .from(parent.getContext()).inflate(R.layout_2.summary_list_item, parent, false));
        return assignedItemAdapter;
    }

    @Override
    public void onBindViewHolder(@NonNull SummaryViewHolder holder, int position) {
        final StoreProduct product = products.get(position);

        holder.productName.setText(product.getTitle());
        // The per-user preferences are fetched again on each bind.
        prefs = UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        // The price is shown only when a first SKU exists and has a price; otherwise the field is
        // hidden.
        if (product.getSkus().size() > 0 && product.getSkus().get(0) != null && product.getSkus().get(0).getPrice() != null) {
            holder.productPrice.setText(IOUtils.getFormatedAmount(context, product.getSkus().get(0).getPrice().getPrice(), loggedInUserId));
        } else {
            holder.productPrice.setVisibility(View.GONE);
        }
        if (product.getSkus().size() > 0 && product.getSkus().get(0) != null)
            product.getSkus().get(0).getQuantity();
        // For each product attribute of type "size", the first SKU's attributes are searched for
        // the same id and the first match supplies the text. For example, a product attribute with
        // id 7 and SKU attributes (3,"Red") and (7,"M") show "M".
        if (product.getSkus().size() > 0) {
            for (StoreProduct.Attributes attribute : product.getAttributes()) {
                if (attribute.getType() != null) {
                    if (attribute.getType().equals("size")) {
                        holder.productSize.setVisibility(View.VISIBLE);
                        holder.productSize.setVisibility(View.VISIBLE);
                        for (ProductSkus.Attributes attr : product.getSkus().get(0).getAttributes()) {
                            if (attr.getId() == attribute.getId()) {
                                holder.productSize.setText(attr.getValue());
                                break;
                            }
                        }
                    }
                }
            }
        }

        Log.d("SummaryAdapter","WrongItem===5="+product.getWrongItemUrl());
        // Image source priority: first SKU media, then product media, then an empty URL.
        if (product.getSkus().size() > 0 && product.getSkus().get(0).getMedia() != null && product.getSkus().get(0).getMedia().size() > 0) {
            url = product.getSkus().get(0).getMedia().get(0).getUrl();
        } else {
            if (product.getMedia() != null && product.getMedia().size() > 0) {
                url = product.getMedia().get(0).getUrl();
            } else {
                url = "";
                // Glide is still called with the empty URL below, while the placeholder is set as
                // the background.
                holder.productImage.setBackgroundResource(R.drawable.no_media_store);
            }
        }
        Log.d("ORDERDETAILSADAPTER", "URLIS===" + url);

        prefs.getStoreOrderExchangeTempStore();

        //Set Store Product Category
        holder.productCategory.setText(product.getItemCategory());

        // Both callbacks return false, so Glide applies its result to the ImageView as usual.
        Glide.with(context).load(url).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                return false;
            }
        }).into(holder.productImage);

        // A second into() on the same ImageView replaces the earlier request for that view, so the
        // wrong-item image is what finally shows.
        if(product.getWrongItemUrl()!=null){
            url = product.getWrongItemUrl();
            Log.d("SummaryAdapter","WrongItem===="+url);
            Glide.with(context).load(url).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(holder.productImage);
        }

        if(product.getWrongItemTitle()!=null){
            holder.productName.setText(product.getWrongItemTitle());
        }

        // The exchange size on the first SKU attribute overrides the size found above.
        if(product.getSkus().size() > 0 && product.getSkus().get(0).getAttributes().size() > 0 && product.getSkus().get(0).getAttributes().get(0).getExchangeSizeValue()!=null)
            holder.productSize.setText(product.getSkus().get(0).getAttributes().get(0).getExchangeSizeValue());

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public class SummaryViewHolder extends RecyclerView.ViewHolder {
        ImageView productImage;
        TextView productName;
        TextView productSize;
        TextView productPrice;
        TextView productCategory;

        public SummaryViewHolder(@NonNull View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.productImage);
            productName = itemView.findViewById(R.id.productName);
            productSize = itemView.findViewById(R.id.sizeValue);
            productPrice = itemView.findViewById(com.rennonor.R.id.productPrice);
            productCategory = itemView.findViewById(R.id.productCategory);
        }
    }
}
