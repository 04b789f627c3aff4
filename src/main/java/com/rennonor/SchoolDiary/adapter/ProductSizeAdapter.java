/*
 * Shows one size chip per attribute, and a tap on an enabled chip leaves exactly that one
 * selected. The constructor decides who hears the tap. The fragment constructor routes the choice
 * to StoreFragment. The kit constructor routes it to CustomizeKitProductAdapter, together with the
 * views of the kit row it belongs to. The plain constructor only updates the selection flags. In
 * the first two cases the same object also serves as the size callback, which is invoked after the
 * selection has been stored.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.fragments.StoreFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.ProductSkus;

import java.util.List;

/**
 * A product's sizes in a row, the size twin of ProductColorAdapter: tapping an enabled size selects
 * it on the store fragment or the kit adapter and calls their size callback; a size that the
 * selected colour has no SKU for is shown disabled.
 */
public class ProductSizeAdapter extends RecyclerView.Adapter<ProductSizeAdapter.SizeViewHolder> {
    private List<ProductSkus.Attributes> productSizeList;
    private Context context;
    private boolean isListenerEnable = true;
    private CustomListener.StoreSizeAdapterCallback mAdapterCallback;
    private StoreFragment fragment;
    private CustomizeKitProductAdapter kitProductAdapter;
    /**
     * These are the views and cart position of the kit row that owns this size list; they are
     * copied into the kit adapter on each tap so that setUpMediaOfProduct works on this row.
     */
    private TextView productPriceTemp;
    RecyclerView sizeHorizontalTemp, colorHorizontalTemp;
    ImageView productImageTemp;
    int cartPositionTemp;

    public ProductSizeAdapter(Context context, List<ProductSkus.Attributes> productSizeList,
                              CustomizeKitProductAdapter kitProductAdapter, boolean isListenerEnable,
                              TextView productPriceTemp, RecyclerView sizeHorizontalTemp, RecyclerView colorHorizontalTemp,
                              ImageView productImageTemp, int cartPositionTemp) {
        this.context = context;
        this.productSizeList = productSizeList;
        this.isListenerEnable = isListenerEnable;
        this.kitProductAdapter = kitProductAdapter;
        this.productPriceTemp = productPriceTemp;
        this.sizeHorizontalTemp = sizeHorizontalTemp;
        this.colorHorizontalTemp = colorHorizontalTemp;
        this.productImageTemp = productImageTemp;
        this.cartPositionTemp = cartPositionTemp;
        // The kit adapter doubles as the size callback, so it is both given the selection fields
        // and notified through onSizeChangeCallback.
        this.mAdapterCallback = kitProductAdapter;
    }

    public ProductSizeAdapter(Context context, List<ProductSkus.Attributes> productSizeList, StoreFragment fragment, boolean isListenerEnable) {
        this.context = context;
        this.productSizeList = productSizeList;
        this.isListenerEnable = isListenerEnable;
        this.fragment = fragment;
        this.mAdapterCallback = fragment;
    }

    /**
     * With no fragment, no kit adapter and no callback, a tap only moves the selected flag and
     * redraws the list.
     */
    public ProductSizeAdapter(Context context, List<ProductSkus.Attributes> productSizeList, boolean isListenerEnable) {
        this.context = context;
        this.productSizeList = productSizeList;
        this.isListenerEnable = isListenerEnable;
    }

    @Override
    public int getItemCount() {
        return productSizeList != null ? productSizeList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final SizeViewHolder holder, final int position) {
        final ProductSkus.Attributes size = productSizeList.get(position);
        holder.title.setText(size.getValue());
        // Disabled is tested first, so a size that is both disabled and selected is drawn with the
        // disabled style.
        if (!size.isEnable()) {
            holder.title.setBackgroundResource(R.drawable.product_color_disable_bg);
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
        } else if (size.isSelected()) {
            holder.title.setBackgroundResource(R.drawable.product_size_selected_bg);
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.title.setBackgroundResource(R.drawable.product_size_bg);
            holder.title.setTextColor(context.getResources().getColor(R.color.black));
        }
        // With listeners off the chips are display only; with listeners on, a disabled chip still
        // gets a listener, but its tap returns at once.
        if (isListenerEnable) {
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!size.isEnable()) {
                        return;
                    }
                    // All flags are cleared before the tapped one is set, which keeps a single
                    // selected size across the list.
                    for (ProductSkus.Attributes other : productSizeList) {
                        other.setSelected(false);
                    }
                    size.setSelected(true);
                    size.setClicked(true);
                    if (fragment != null) {
                        fragment.attributeClicked = true;
                        fragment.setSelectedSize(size);
                    } else if (kitProductAdapter != null) {
                        // The kit adapter keeps one set of these target fields, so they must hold
                        // this row's views before setUpMediaOfProduct runs; the last tapped row
                        // wins.
                        kitProductAdapter.selectedSize = size;
                        kitProductAdapter.productPriceTemp = productPriceTemp;
                        kitProductAdapter.sizeHorizontalTemp = sizeHorizontalTemp;
                        kitProductAdapter.colorHorizontalTemp = colorHorizontalTemp;
                        kitProductAdapter.productImageTemp = productImageTemp;
                        kitProductAdapter.cartPositionTemp = cartPositionTemp;
                        kitProductAdapter.sizeAttributeClicked = true;
                        kitProductAdapter.setUpMediaOfProduct();
                    }
                    // The callback runs after the fragment or kit adapter has the new size, so it
                    // can read the selection.
                    if (mAdapterCallback != null) {
                        mAdapterCallback.onSizeChangeCallback();
                    }
                    // Every chip is rebound so the previously selected one loses its selected
                    // background.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public SizeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout_2.product_size_item_row, viewGroup, false);
        return new SizeViewHolder(itemView);
    }

    static class SizeViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        SizeViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
        }
    }
}
