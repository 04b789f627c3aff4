/*
 * Lists the delivery challans of one order. The constructor scans the given orders for the one
 * matching orderId and keeps its products. Each bound row then names the products whose ids that
 * challan lists. Tapping a row that has a tracking link closes the dialog and opens the link with
 * a view intent; rows without a link ignore taps.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MyOrders;
import com.rennonor.SchoolDiary.pojo.StoreDeliveryChallan;
import com.rennonor.SchoolDiary.pojo.StoreProduct;

import java.util.ArrayList;
import java.util.List;

/**
 * The delivery challans (parcels) of an order in its delivery sheet: each one's number, state and the products of the
 * order that it carries; a challan with a tracking link opens the link, and the sheet closes.
 */
public class DeliveryDetailsAdapter extends RecyclerView.Adapter<DeliveryDetailsAdapter.Holder> {

    private Context context;
    private List<StoreDeliveryChallan> deliveryChallanList;
    private Dialog dialog;
    /**
     * Starts empty, so rows show no products when no order matches or the matching order has no
     * products.
     */
    private List<StoreProduct> orderProducts = new ArrayList<>();

    public DeliveryDetailsAdapter(Context context, List<StoreDeliveryChallan> deliveryChallanList, Child child, Dialog dialog,
                                  CustomListener.AdaptorListener adaptorListener, List<MyOrders> myOrdersList, long orderId) {
        this.context = context;
        this.deliveryChallanList = deliveryChallanList;
        this.dialog = dialog;
        // If several orders share orderId, the last one that has products is used.
        for (MyOrders myOrders : myOrdersList) {
            if (myOrders.getOrderId() == orderId && myOrders.getProducts() != null) {
                orderProducts = myOrders.getProducts();
            }
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final StoreDeliveryChallan challan = deliveryChallanList.get(position);
        // The challan number fills the placeholder of a localized string.
        holder.challanNumber.setText(context.getResources().getString(R.string.challan_number, challan.getChallanNumber()));
        holder.challanStatus.setText(challan.getStatus());
        List<String> productNames = new ArrayList<>();
        // Products keep the order's sequence, filtered to those the challan lists: with order
        // products A, B and C and challan ids for A and C, the row shows "A, C". A challan with no
        // ids shows empty text.
        for (StoreProduct product : orderProducts) {
            if (challan.getProductIds() != null && challan.getProductIds().contains(product.getId())) {
                productNames.add(product.getTitle());
            }
        }
        holder.challanProducts.setText(TextUtils.join(", ", productNames));
        // The track label is shown only when a link exists.
        holder.trackOrder.setVisibility(challan.getTrackingLink() == null ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (challan.getTrackingLink() == null)
                    return;
                // The dialog is dismissed before the view intent starts, and this happens only
                // when there is a link.
                dialog.dismiss();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(challan.getTrackingLink())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return deliveryChallanList.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        TextView challanNumber, challanStatus, challanProducts, trackOrder;

        public Holder(View view) {
            super(view);
            challanNumber = view.findViewById(R.id.challanNumber);
            challanStatus = view.findViewById(R.id.challanStatus);
            challanProducts = view.findViewById(R.id.challanProducts);
            trackOrder = view.findViewById(R.id.trackOrder);
        }
    }
}
