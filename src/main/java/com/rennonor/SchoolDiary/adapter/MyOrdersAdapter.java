/*
 * Binds a list of store orders to card rows in a RecyclerView. onBindViewHolder works out a
 * product summary and the total unit count. It picks a status label by precedence: the order's
 * status text, then the first delivery challan, then the order's own status. It chooses a product
 * image URL for Glide and formats price, date and payment method. Tapping a card stores the order
 * id in the logged-in user's preferences and opens OrderDetailsActivity with the order and the
 * child as extras. On Lollipop and later it uses a shared-element transition on the price view.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.UserPreferenceManager;
import com.rennonor.SchoolDiary.activity.store.MyOrdersActivity;
import com.rennonor.SchoolDiary.activity.store.OrderDetailsActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MyOrders;
import com.rennonor.SchoolDiary.pojo.ProductSkus;
import com.rennonor.SchoolDiary.pojo.StoreDeliveryChallan;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.util.Constants;
import com.rennonor.SchoolDiary.util.DateUtils;
import com.rennonor.SchoolDiary.util.FontUtils;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersAdapter extends RecyclerView.Adapter<MyOrdersAdapter.Holder> {
    public List<MyOrders> myOrderList;
    private Context context;
    private Child child;
    private UserPreferenceManager prefs;
    /**
     * Read once when the adapter is created. The preference lookup and the amount formatting both
     * use this id.
     */
    long loggedInUserId = AppRennonor.getLoggedInUserId();

    public MyOrdersAdapter(Context context, List<MyOrders> myOrderList, Child child) {
        this.context = context;
        this.myOrderList = myOrderList;
        this.child = child;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout_2.my_order_item, parent, false);
        return new Holder(layoutView, context, myOrderList);
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        // Preferences are looked up again on every bind and kept in a shared field. The click
        // listener reads that field at tap time, and every lookup passes the same user id.
        prefs = com.rennonor.SchoolDiary.UserPreferenceManager.Companion.forUser(loggedInUserId, context);
        List<String> productNames = new ArrayList<>();
        int itemCount=0;
        List<String> mediaStores = new ArrayList<>();
        final MyOrders myOrders = myOrderList.get(position);
        double totalPrice = myOrders.getTotalPrice();
        // Collects each product title and counts units: the inner loop adds one per unit of
        // quantity. itemCount is therefore the sum of every SKU quantity across all products, and
        // a quantity of 0 or less adds nothing. For example, SKUs with quantities 2 and 1 give 3.
        for (StoreProduct stp : myOrders.getProducts()) {
            productNames.add(stp.getTitle());
            for (ProductSkus skus: stp.getSkus()) {
                for (int i = 0; i < skus.getQuantity(); i++) {
                    itemCount++;
                }
            }
        }
        // Every branch below sets both status views, so a recycled holder never keeps the previous
        // order's status.
        if (myOrders.getOrderStatusText() != null) {
            holder.deliveredText.setText(context.getResources().getString(R.string.status));
            holder.deliveredValue.setText(myOrders.getOrderStatusText());
        } else if (myOrders.getDeliveryChallans() != null && myOrders.getDeliveryChallans().size() > 0) {
            // Only the first challan is consulted. "InProcess" shows as "Placed" and
            // "ReturnToOrigin" shows as "Returned". The other known statuses show unchanged, and a
            // null or unknown status shows blank.
            StoreDeliveryChallan st = myOrders.getDeliveryChallans().get(0);
            if (st.getStatus() != null && st.getStatus().equalsIgnoreCase("InProcess")) {
                holder.deliveredText.setText(context.getResources().getString(R.string.status));
                holder.deliveredValue.setText("Placed");
            } else if (st.getStatus() != null && st.getStatus().equalsIgnoreCase("Dispatched")) {
                holder.deliveredText.setText(context.getResources().getString(R.string.status));
                holder.deliveredValue.setText("Dispatched");
            } else if (st.getStatus() != null && st.getStatus().equalsIgnoreCase("ReturnToOrigin")) {
                holder.deliveredText.setText(context.getResources().getString(R.string.status));
                holder.deliveredValue.setText("Returned");
            } else if (st.getStatus() != null && st.getStatus().equalsIgnoreCase("Delivered")) {
                holder.deliveredText.setText(context.getResources().getString(R.string.status));
                holder.deliveredValue.setText("Delivered");
            } else if (st.getStatus() != null && st.getStatus().equalsIgnoreCase("Refund")) {
                holder.deliveredText.setText(context.getResources().getString(R.string.status));
                holder.deliveredValue.setText("Refund");
            } else {
                holder.deliveredText.setText(context.getResources().getString(R.string.status));
                holder.deliveredValue.setText("");
            }
        } else {
            // This branch calls getStatus() without a null check. "placed" and "completed" map to
            // localized strings, and anything else shows blank.
            if (myOrders.getStatus().equalsIgnoreCase("placed")) {
                holder.deliveredText.setText(context.getResources().getString(R.string.status));
                holder.deliveredValue.setText(context.getResources().getString(R.string.placed));
            } else if (myOrders.getStatus().equalsIgnoreCase("completed")) {
                holder.deliveredText.setText(context.getResources().getString(R.string.status));
                holder.deliveredValue.setText(context.getResources().getString(R.string.delivered));
            } else {
                holder.deliveredText.setText(context.getResources().getString(R.string.status));
                holder.deliveredValue.setText("");
            }
        }
        holder.totalPrice.setText(IOUtils.getFormatedAmount(context, totalPrice, loggedInUserId));

        // Visibility is set in both cases, so a recycled row does not keep a stale type label.
        if (myOrders.getType() != null) {
            holder.itemType.setVisibility(View.VISIBLE);
            holder.itemType.setText(myOrders.getType());
        } else {
            holder.itemType.setVisibility(View.GONE);
        }
        // This counts units beyond the first, not products. One product with quantity 3 gives
        // "Title.+(2)", and a single unit gives "Title.". productNames.get(0) needs at least one
        // product, otherwise it throws IndexOutOfBoundsException.
        int productcount = itemCount - 1;
        String count = "";
        if (productcount != 0) {
            count = "+(" + productcount + ")";
        }
        holder.productName.setText(productNames.get(0) + "." + count);
        holder.itemValue.setText(itemCount + "");
        // The reference number is handled only in the Euro flavor. It is shown when the external
        // id is non-empty and not "0". In other flavors these views keep whatever visibility they
        // already have.
        if(Constants.APP_FLAVOR == Constants.AppFlavor.Euro) {
            if (myOrders.getExternalId() != null && !myOrders.getExternalId().isEmpty() && !myOrders.getExternalId().equalsIgnoreCase("0")) {
                holder.referenceNoText.setVisibility(View.VISIBLE);
                holder.referenceNoValue.setVisibility(View.VISIBLE);
                holder.referenceNoValue.setText(myOrders.getExternalId());
            } else {
                holder.referenceNoText.setVisibility(View.GONE);
                holder.referenceNoValue.setVisibility(View.GONE);
            }
        }
        holder.orderIdValue.setText(myOrders.getOrderNumber()+"");
        holder.orderDateValue.setText(DateUtils.getOrderDisplayDate(context, myOrders.getOrderDate()));
        // The three known method names are matched case-insensitively and mapped to localized
        // strings. Any other value is shown as it is, and null shows "-".
        if (myOrders.getPaymentMethod() != null) {
            if (myOrders.getPaymentMethod().equalsIgnoreCase("CREDIT CARD")) {
                holder.paymentMethodValue.setText(context.getResources().getString(R.string.credit_card_line));
            } else if (myOrders.getPaymentMethod().equalsIgnoreCase("DEBIT CARD")) {
                holder.paymentMethodValue.setText(context.getResources().getString(R.string.debit_card_line));
            } else if (myOrders.getPaymentMethod().equalsIgnoreCase("NET BANKING")) {
                holder.paymentMethodValue.setText(context.getResources().getString(R.string.net_banking_line));
            } else {
                holder.paymentMethodValue.setText(myOrders.getPaymentMethod());
            }
        } else {
            holder.paymentMethodValue.setText("-");
        }
        // If the first product has media, the first SKU's first media URL is preferred, falling
        // back to the product's own first media URL. If the product has no media, the placeholder
        // is set as the background. Because photoURL then stays empty, the else branch below also
        // sets it as the image.
        String photoURL = "";
        if (myOrders.getProducts() != null && myOrders.getProducts().size() > 0) {
            if (myOrders.getProducts().get(0).getMedia() != null && myOrders.getProducts().get(0).getMedia().size() > 0) {
                if (myOrders.getProducts().get(0).getSkus().size() > 0 && myOrders.getProducts().get(0).getSkus().get(0).getMedia() != null && myOrders.getProducts().get(0).getSkus().get(0).getMedia().size() > 0) {
                    photoURL = myOrders.getProducts().get(0).getSkus().get(0).getMedia().get(0).getUrl();
                } else {
                    photoURL = myOrders.getProducts().get(0).getMedia().get(0).getUrl();
                }
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.productImage.setBackgroundResource(R.drawable.no_media_store);
            }
        }
        if (photoURL != null && !photoURL.equals("")) {
            Glide
                    .with(context)
                    .load(photoURL)
                    .listener(new RequestListener<String, GlideDrawable>() {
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
                    })
                    .into(holder.productImage);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.productImage.setImageResource(R.drawable.no_media_store);
        }
        // INVISIBLE rather than GONE keeps the help area's space, so card layouts stay aligned
        // whether or not exchange or return is allowed.
        holder.helpView.setVisibility(myOrders.isCanExchangeOrReturn() ? View.VISIBLE : View.INVISIBLE);
        holder.rootCardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, OrderDetailsActivity.class);
                // The order id is saved in preferences before navigating, in addition to passing
                // the whole order in the "tag_ids" extra.
                prefs.setOrderId(myOrders.getOrderId());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    final Pair<View, String> p1 = Pair.create((View) holder.totalPrice, "orderAmount");

                    // CLEAR_TOP with SINGLE_TOP reuses an existing OrderDetailsActivity on the
                    // back stack instead of stacking another one on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The cast requires the adapter's context to be a MyOrdersActivity. The
                    // totalPrice view is shared under the transition name "orderAmount".
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((MyOrdersActivity)context, p1);
                    intent.putExtra("tag_ids", myOrders);
                    intent.putExtra("child_details", child);
                    context.startActivity(intent, options.toBundle());
                    // Logs the first product's id, which again relies on the order having at least
                    // one product.
                    Log.d("ORDERACTIVITY","ProductID==="+myOrders.getProducts().get(0).getId());
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("tag_ids", myOrders);
                    intent.putExtra("child_details", child);
                    context.startActivity(intent);
                }
            }
        });
        // Fonts are applied on every bind, including to views that stay the same across rows.
        FontUtils.setFont(context, holder.productName, FontUtils.MYRIADPRO_SEMIBOLD, 0f);
        FontUtils.setFont(context, holder.itemText, FontUtils.MYRIADPRO_REGULAR, 0f);
        FontUtils.setFont(context, holder.itemValue, FontUtils.MYRIADPRO_REGULAR, 0f);
        FontUtils.setFont(context, holder.deliveredText, FontUtils.MYRIADPRO_REGULAR, 0f);
        FontUtils.setFont(context, holder.deliveredValue, FontUtils.MYRIADPRO_SEMIBOLD, 0f);
        FontUtils.setFont(context, holder.orderIdText, FontUtils.MYRIADPRO_REGULAR, 0f);
        FontUtils.setFont(context, holder.orderIdValue, FontUtils.MYRIADPRO_REGULAR, 0f);
        FontUtils.setFont(context, holder.totalPrice, FontUtils.MYRIADPRO_SEMIBOLD, 0f);
        FontUtils.setFont(context, holder.orderDateText, FontUtils.MYRIADPRO_REGULAR, 0f);
        FontUtils.setFont(context, holder.orderDateValue, FontUtils.MYRIADPRO_REGULAR, 0f);
        FontUtils.setFont(context, holder.paymentMethodText, FontUtils.MYRIADPRO_REGULAR, 0f);
        FontUtils.setFont(context, holder.paymentMethodValue, FontUtils.MYRIADPRO_REGULAR, 0f);
        FontUtils.setFont(context, holder.itemType, FontUtils.MYRIADPRO_REGULAR, 0f);
    }

    @Override
    public int getItemCount() {
        return myOrderList.size();
    }

    /**
     * Caches the row's views once per inflated row. The context and list passed to the constructor
     * are not stored, so the context field stays null.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        CardView rootCardView;
        TextView productName, itemText, itemValue, deliveredText, deliveredValue, orderIdText, orderIdValue,itemType;
        ImageView productImage;
        ProgressBar progressBar;
        Context context;
        TextView totalPrice, orderDateText, orderDateValue, paymentMethodText, paymentMethodValue, referenceNoText, referenceNoValue;
        RelativeLayout helpView;

        public Holder(View layoutView, Context context, List<MyOrders> myOrdersList) {
            super(layoutView);
            productName = (TextView) layoutView.findViewById(R.id.productName);
            itemText = (TextView) layoutView.findViewById(R.id.itemText);
            itemValue = (TextView) layoutView.findViewById(R.id.itemValue);
            deliveredText = (TextView) layoutView.findViewById(R.id.deliveredText);
            deliveredValue = (TextView) layoutView.findViewById(R.id.deliveredValue);
            orderIdText = (TextView) layoutView.findViewById(R.id.orderIdText);
            orderIdValue = (TextView) layoutView.findViewById(R.id.orderIdValue);
            itemType = (TextView) layoutView.findViewById(R.id.itemType);
            helpView = (RelativeLayout) layoutView.findViewById(R.id.help_view);
            productImage = (ImageView) layoutView.findViewById(R.id.productImage);
            totalPrice = (TextView) layoutView.findViewById(R.id.totalPrice);
            orderDateText = (TextView) layoutView.findViewById(R.id.orderDateText);
            orderDateValue = (TextView) layoutView.findViewById(R.id.orderDateValue);
            paymentMethodText = (TextView) layoutView.findViewById(R.id.paymentMethodText);
            paymentMethodValue = (TextView) layoutView.findViewById(R.id.paymentMethodValue);
            referenceNoText = (TextView) layoutView.findViewById(R.id.referenceNoText);
            referenceNoValue = (TextView) layoutView.findViewById(R.id.referenceNoValue);
            // The progress bar id comes from the com.rennonor R class, not from the
            // com.rennonor.SchoolDiary R used for the other views.
            progressBar = (ProgressBar) layoutView.findViewById(com.rennonor.R.id.progressBar);
            rootCardView = layoutView.findViewById(R.id.card_view);
        }
    }
}
