/*
 * Shows a product's colour swatches and handles choosing one, for either a StoreFragment or a
 * CustomizeKitProductAdapter row, with a third constructor that has no host. Each bind paints the
 * swatch from the attribute's value and derives its highlight and disabled state from the
 * attribute's flags. A click moves the selection from the previous swatch to the clicked one,
 * hands the chosen attribute to the host, calls its StoreColorAdapterCallback and rebinds every
 * row.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.fragments.StoreFragment;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.ProductSkus;

import java.util.List;

public class ProductColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
    private List<ProductSkus.Attributes> productColorList;
    private Context context;
    private boolean isListenerEnable = true;
    private CustomListener.StoreColorAdapterCallback mAdapterCallback;
    private StoreFragment fragment;
    /**
     * Index and layout of the last highlighted swatch, set while binding or clicking; the next
     * click clears that layout's background and that item's selected flag.
     */
    private int previousSelected;
    private RelativeLayout colorTextTemp;
    private CustomizeKitProductAdapter kitProductAdapter;
    /**
     * Views of the kit row that owns this adapter; they are handed to the kit adapter on each
     * click so it updates that row.
     */
    private TextView productPriceTemp;
    RecyclerView sizeHorizontalTemp, colorHorizontalTemp;
    ImageView productImageTemp;
    int cartPositionTemp;

    public ProductColorAdapter(Context context, List<ProductSkus.Attributes> productColorList,
                               CustomizeKitProductAdapter kitProductAdapter, boolean isListenerEnable,
                               TextView productPriceTemp, RecyclerView sizeHorizontalTemp, RecyclerView colorHorizontalTemp,
                               ImageView productImageTemp, int cartPositionTemp) {
        this.context = context;
        this.productColorList = productColorList;
        this.isListenerEnable = isListenerEnable;
        this.kitProductAdapter = kitProductAdapter;
        this.productPriceTemp = productPriceTemp;
        this.sizeHorizontalTemp = sizeHorizontalTemp;
        this.colorHorizontalTemp = colorHorizontalTemp;
        this.productImageTemp = productImageTemp;
        this.cartPositionTemp = cartPositionTemp;

        // Casting to the callback interface throws when the host does not implement it. The
        // exception is rethrown with a clearer message, so construction fails at once rather than
        // at the first click.
        try {
            this.mAdapterCallback = ((CustomListener.StoreColorAdapterCallback) kitProductAdapter);
        } catch (ClassCastException e) {
            throw new ClassCastException("Kit Adaptor must implement AdapterCallback.");
        }
    }

    public ProductColorAdapter(Context context, List<ProductSkus.Attributes> productColorList, StoreFragment fragment, boolean isListenerEnable) {
        this.context = context;
        this.productColorList = productColorList;
        this.isListenerEnable = isListenerEnable;
        this.fragment = fragment;
        try {
            this.mAdapterCallback = ((CustomListener.StoreColorAdapterCallback) fragment);
        } catch (ClassCastException e) {
            throw new ClassCastException("Fragment must implement AdapterCallback.");
        }
    }

    /**
     * Leaves the fragment, the kit adapter and the callback unset.
     */
    public ProductColorAdapter(Context context, List<ProductSkus.Attributes> productColorList, boolean isListenerEnable) {
        this.context = context;
        this.productColorList = productColorList;
        this.isListenerEnable = isListenerEnable;
    }

    @Override
    public int getItemCount() {
        return productColorList != null ? productColorList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final ColorViewHolder holder, final int position) {
        final ProductSkus.Attributes colorList = productColorList.get(position);

        GradientDrawable drawable = (GradientDrawable) holder.title.getBackground();
        // Color.parseColor accepts strings such as "#FF0000" and throws IllegalArgumentException
        // for any value it cannot parse. The title's background must be a GradientDrawable for
        // this cast to hold.
        drawable.setColor(Color.parseColor(colorList.getValue()));
        if (isListenerEnable) {
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // colorTextTemp stays null until a swatch has been highlighted, so the first
                    // click has nothing to clear.
                    if (colorTextTemp != null) {
                        colorTextTemp.setBackgroundResource(0);
                        productColorList.get(previousSelected).setSelected(false);
                    }
                    v.findViewById(com.rennonor.R.id.colorLayout).setBackgroundResource(R.drawable.product_color_selected_bg);
                    previousSelected = position;
                    productColorList.get(position).setSelected(true);
                    // Clicking also marks the swatch enabled and hides its disabled marker.
                    productColorList.get(position).setEnable(true);
                    productColorList.get(position).setClicked(true);
                    v.findViewById(R.id.enableImage).setVisibility(View.GONE);
                    // Fragment mode is checked first. In kit mode, the row's views are copied onto
                    // the kit adapter before setUpMediaOfProduct, so it updates the row this
                    // swatch belongs to.
                    if (fragment != null) {
                        fragment.attributeClicked = true;
                        fragment.setSelectedColor(productColorList.get(position));
                    } else if (kitProductAdapter != null) {
                        kitProductAdapter.selectedColor = productColorList.get(position);
                        kitProductAdapter.productPriceTemp = productPriceTemp;
                        kitProductAdapter.sizeHorizontalTemp = sizeHorizontalTemp;
                        kitProductAdapter.colorHorizontalTemp = colorHorizontalTemp;
                        kitProductAdapter.productImageTemp = productImageTemp;
                        kitProductAdapter.cartPositionTemp = cartPositionTemp;
                        kitProductAdapter.colorAttributeClicked = true;
                        kitProductAdapter.setUpMediaOfProduct();
                    }
                    mAdapterCallback.onColorChangeCallback();
                    // Rebinding all rows lets the isSelected branch below redraw the highlight
                    // from the flags just set.
                    notifyDataSetChanged();
                }
            });
        }
        if (productColorList.get(position).isSelected()) {

            // A selected swatch is highlighted in kit mode only after a colour there has been
            // clicked, and always in fragment mode; otherwise its background is cleared even when
            // it is selected.
            if (kitProductAdapter != null && kitProductAdapter.colorAttributeClicked) {
                previousSelected = position;
                colorTextTemp = holder.colorLayout;
                holder.colorLayout.setBackgroundResource(R.drawable.product_color_selected_bg);
            } else if (fragment != null) {
                previousSelected = position;
                colorTextTemp = holder.colorLayout;
                holder.colorLayout.setBackgroundResource(R.drawable.product_color_selected_bg);
            } else {
                holder.colorLayout.setBackgroundResource(0);
            }
        } else {
            holder.colorLayout.setBackgroundResource(0);
        }

        // This check runs last, so a disabled swatch shows the disabled background and marker even
        // when it is selected.
        if (!productColorList.get(position).isEnable()) {
            holder.enableImage.setVisibility(View.VISIBLE);
            holder.colorLayout.setBackgroundResource(R.drawable.product_color_disable_bg);
        } else {
            holder.enableImage.setVisibility(View.GONE);
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        View itemView = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout_2.product_color_item_row, viewGroup, false);
        return new ColorViewHolder(itemView);
    }

}
