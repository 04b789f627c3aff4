package com.rennonor.SchoolDiary.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.adapter.KitOptionalProductAdapter;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.List;

/**
 * The kit products that are not in the cart yet, offered from the kit cart's Add item: a row's Add
 * closes the sheet and hands the product and its first SKU to the cart screen (its
 * KitOptionalProductAdapter.Listener), which opens the customize dialog in add mode; a product
 * added through the adapter refreshes the cart screen's menu.
 */
public class AddOptionalItemBottomSheet extends BottomSheetDialogFragment implements CustomListener.AdaptorListener {
    private Context context;
    private List<StoreProduct> optionalStoreProducts;
    private long childId;
    private long loggedInUserId;
    private long vendorId;

    public AddOptionalItemBottomSheet(Context context, List<StoreProduct> optionalStoreProducts, long childId, long loggedInUserId, long vendorId) {
        this.context = context;
        this.optionalStoreProducts = optionalStoreProducts;
        this.childId = childId;
        this.loggedInUserId = loggedInUserId;
        this.vendorId = vendorId;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.add_optional_item_bottom_sheet, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recyclerViewList);
        TextView header = contentView.findViewById(R.id.header);
        FontUtils.setFont(context, header, FontUtils.MYRIADPRO_SEMIBOLD, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        KitOptionalProductAdapter adapter = new KitOptionalProductAdapter(context, optionalStoreProducts, childId, dialog, this, loggedInUserId, vendorId);
        adapter.listener = new KitOptionalProductAdapter.Listener() {
            @Override
            public void onAddClick(long productId, long productSkuId) {
                dismiss();
                if (context instanceof KitOptionalProductAdapter.Listener) {
                    ((KitOptionalProductAdapter.Listener) context).onAddClick(productId, productSkuId);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        dialog.setContentView(contentView);
    }

    @Override
    public void adaptorCallBack() {
        if (context instanceof CustomListener.MenuListener) {
            ((CustomListener.MenuListener) context).setMenuItemVisible();
        }
    }
}
