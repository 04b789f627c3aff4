/*
 * Shows the delivery challans for an order in a bottom sheet over the cart screen. The constructor
 * takes the challans, orders, order id and child and passes them unchanged to a
 * DeliveryDetailsAdapter built in setupDialog. That adapter also gets the dialog and this sheet as
 * its listener. When the adapter calls back, adaptorCallBack shows a toast and asks the host
 * CartKitActivity to refresh its cart and menu. Dragging the sheet fully down also dismisses the
 * fragment through the behavior callback.
 */
package com.rennonor.SchoolDiary.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.store.CartKitActivity;
import com.rennonor.SchoolDiary.adapter.DeliveryDetailsAdapter;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MyOrders;
import com.rennonor.SchoolDiary.pojo.StoreDeliveryChallan;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.ArrayList;
import java.util.List;

public class DeliveryDetailsBottomSheet extends BottomSheetDialogFragment implements CustomListener.AdaptorListener
{
    private TextView header;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private List<StoreDeliveryChallan> deliveryChallanList;
    private List<MyOrders> myOrdersList;
    /**
     * Context handed in by the caller and used for the adapter and the toast. It is null only in
     * an instance built by the no-argument constructor.
     */
    private Context context;
    private Child child;
    private long orderId;

    // The system recreates a showing sheet through this constructor after a rotation or a
    // process restore. Its challans aren't kept, so that sheet closes and Delivery details opens it again.
    public DeliveryDetailsBottomSheet()
    {
        this(null, new ArrayList<StoreDeliveryChallan>(), new ArrayList<MyOrders>(), 0, null);
    }

    public DeliveryDetailsBottomSheet(Context context, List<StoreDeliveryChallan> deliveryChallanList, List<MyOrders> myOrdersList, long orderId, Child child)
    {
        this.context = context;
        this.deliveryChallanList = deliveryChallanList;
        this.child = child;
        this.myOrdersList = myOrdersList;
        this.orderId = orderId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A non-null saved state means this instance holds the empty lists from the no-argument
        // constructor, so it dismisses itself before any view is built.
        if (savedInstanceState != null) dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.delivery_details_bottom_sheet, null);

        recyclerView = contentView.findViewById(R.id.recyclerViewList);
        header = contentView.findViewById(R.id.header);

        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        FontUtils.setFont(getActivity(), header, FontUtils.MYRIADPRO_SEMIBOLD, 0);

        // The adapter receives the dialog and this fragment as its AdaptorListener, which is the
        // route by which adaptorCallBack gets called.
        DeliveryDetailsAdapter adapter = new DeliveryDetailsAdapter(context, deliveryChallanList, child, dialog, this, myOrdersList, orderId);
        recyclerView.setAdapter(adapter);

        dialog.setContentView(contentView);

        // This must come after setContentView, since only then does contentView have a parent.
        // That parent is the bottom-sheet container whose CoordinatorLayout params carry the
        // BottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior)
        {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

    /**
     * Calls dismiss once the sheet reaches STATE_HIDDEN, so dragging it off screen removes the
     * fragment as well as the sheet. Slide offsets are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback =
            new BottomSheetBehavior.BottomSheetCallback()
            {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState)
                {
                    switch (newState)
                    {
                        case BottomSheetBehavior.STATE_HIDDEN:
                            dismiss();
                            break;
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset)
                {

                }
            };


    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        super.onCancel(dialogInterface);
    }

    @Override
    public void adaptorCallBack()
    {
        // The host must be CartKitActivity; with any other host the casts below throw
        // ClassCastException after the toast has shown.
        Toast.makeText(context, context.getResources().getString(R.string.product_added_successfully), Toast.LENGTH_LONG).show();
        ((CartKitActivity) getActivity()).setUpCartProduct();
        ((CartKitActivity) getActivity()).setMenuItemVisible();
    }
}
