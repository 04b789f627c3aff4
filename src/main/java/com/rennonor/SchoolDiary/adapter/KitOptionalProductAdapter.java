/*
 * Shows optional kit products as rows with a title, an image and an add button, and saves a chosen
 * product to the cart. A click on add records the row in positionTemp and reports the product id
 * and its first SKU id through the public listener. addProductToCart runs the add task in the
 * background with addToCartListener. On success that listener writes the product at positionTemp
 * into the local SQLite cart, notifies the bottom sheet, closes the dialog and redraws the list,
 * so a click must set the position before the task ends for the right row to be saved.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.async.StoreTask;
import com.rennonor.SchoolDiary.async.TaskExecutor;
import com.rennonor.SchoolDiary.db.SqliteHelper;
import com.rennonor.SchoolDiary.fragments.AddOptionalItemBottomSheet;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.pojo.Cart;
import com.rennonor.SchoolDiary.pojo.CartAdd;
import com.rennonor.SchoolDiary.pojo.MediaStore;
import com.rennonor.SchoolDiary.pojo.ProductSkus;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.List;

public class KitOptionalProductAdapter extends RecyclerView.Adapter<KitOptionalProductAdapter.Holder> {

    private Context context;
    private List<StoreProduct> storeProducts;
    private Dialog dialog;
    private AddOptionalItemBottomSheet bottomSheet ;
    private long childId;
    private SqliteHelper.DatabaseHandler db;
    private long loggedInUserId;
    private long vendorId;
    /**
     * Told through adaptorCallBack after a successful add; taken from the bottom sheet in the
     * constructor.
     */
    private CustomListener.AdaptorListener adaptorListener;
    /**
     * Public and optional: when null, an add click only records positionTemp and nothing else
     * happens.
     */
    public Listener listener;
    /**
     * Row index of the last add click, read by addToCartListener on success; it is 0 until a click
     * sets it.
     */
    private int positionTemp;

    public interface Listener {
        void onAddClick(long productId, long productSkuId);
    }

    /**
     * The bottom sheet is kept twice: once as the sheet and once as the adaptor listener that
     * hears about successful adds.
     */
    public KitOptionalProductAdapter(Context c, final List<StoreProduct> s, long id, Dialog dialog, AddOptionalItemBottomSheet bottomSheet, long loggedInUserId, long vendorId) {
        this.context = c;
        this.storeProducts = s;
        this.childId = id;
        this.dialog = dialog;
        this.bottomSheet = bottomSheet;
        this.loggedInUserId = loggedInUserId;
        this.vendorId = vendorId;

        try {
            adaptorListener = bottomSheet;
        } catch (ClassCastException e) {
            throw new ClassCastException("Bottom Sheet must implement AdapterCallback.");
        }
        // If the helper lookup throws, the stack trace is printed and db stays null.
        try {
            db = AppRennonor.getSqliteHelper(loggedInUserId).mOpenHelper;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ///Save data into database

    CustomListener.StringListener addToCartListener = new CustomListener.StringListener() {
        @Override
        public void onSuccess(String msg, long addedId) {
            // Builds the local cart entry from the first SKU of the product at positionTemp (its
            // price, price id and SKU id) and stores it with quantity 1 under this child and
            // vendor.
            Cart cart = new Cart();
            cart.setPrice(storeProducts.get(positionTemp).getSkus().get(0).getPrice().getPrice());
            cart.setProduct_sku_price_id(storeProducts.get(positionTemp).getSkus().get(0).getPrice().getId());
            cart.setSkuId(storeProducts.get(positionTemp).getSkus().get(0).getId());
            db.addProductToCart(storeProducts.get(positionTemp).getId(), 1, cart,childId, vendorId);
            // Tells the bottom sheet the cart changed, then closes the dialog and rebinds every
            // row.
            adaptorListener.adaptorCallBack();
            dialog.dismiss();
            dialog.cancel();
            notifyDataSetChanged();
        }

        @Override
        public void onUnauthorized() {
            // Only shows a toast; the dialog stays open and nothing is written to the local cart.
            Toast.makeText(context, context.getResources().getString(R.string.unauthorized_access), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(String msg) {
            // Uses the message from the task when there is one, else the generic no-data text.
            if (msg != null) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.msg_no_data_found, Toast.LENGTH_SHORT).show();
            }
        }
    };

    //RecyclerView Holder
    public static class Holder extends RecyclerView.ViewHolder {

        Context context;
        Button addButton;
        TextView productName;
        ImageView productImage;
        ProgressBar progressBar;







        public Holder(View itemView, final Context c, List<StoreProduct> s) {
            super(itemView);
            this.productName = (TextView) itemView.findViewById(R.id.productName);
            this.addButton = (Button) itemView.findViewById(R.id.addButton);
            this.productImage = (ImageView) itemView.findViewById(R.id.productImage);
            this.progressBar =(ProgressBar) itemView.findViewById(com.rennonor.R.id.progressBar);


        }

    }

    @Override
    public KitOptionalProductAdapter.Holder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Turns on AppCompat's process-wide switch for loading vector drawables from resources; it
        // is set again for every new holder.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with no parent, so layout params on the item's root in XML are not resolved
        // against the RecyclerView.
        View v = inflater.inflate(R.layout_2.kit_optional_item, null, false);
        KitOptionalProductAdapter.Holder holder = new KitOptionalProductAdapter.Holder(v, context, storeProducts);

        return holder;
    }

    @Override
    public void onBindViewHolder(final KitOptionalProductAdapter.Holder holder, final int position) {

        final StoreProduct sp = storeProducts.get(position);


        holder.productName.setText(sp.getTitle());

        // Cancels any pending load and empties the image so a recycled holder does not show the
        // previous product's picture; the spinner starts hidden and is shown only when a URL
        // exists.
        Glide.clear(holder.productImage);
        holder.productImage.setImageDrawable(null);
        holder.progressBar.setVisibility(View.GONE);
        // Rows with no media, or whose first media item has no URL, keep the empty image and
        // hidden spinner.
        if (sp.getMedia().size() > 0) {
            if (sp.getMedia().get(0).getUrl() != null) {
                holder.progressBar.setVisibility(View.VISIBLE);
                Glide.with(context).load(sp.getMedia().get(0).getUrl()).listener(new RequestListener<String, GlideDrawable>() {
                    // Both callbacks only hide the spinner and return false, so Glide still sets
                    // the image or handles the failure as usual.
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
            }
        }



        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the position captured at bind time for addToCartListener. The first SKU is
                // used, so a product with no SKUs throws here.
                positionTemp = position;
                if (listener != null) {
                    listener.onAddClick(sp.getId(), sp.getSkus().get(0).getId());
                }
            }
        });



        FontUtils.setFont(context, holder.addButton, FontUtils.MYRIADPRO_SEMIBOLD, 0.0F);
        FontUtils.setFont(context, holder.productName, FontUtils.MYRIADPRO_SEMIBOLD, 0.0F);



    }





    @Override
    public int getItemCount() {
        return storeProducts.size();
    }


    ///Save data into database
    public void addProductToCart(List<CartAdd> cart) {

        // Runs the add on the task executor; the outcome comes back through addToCartListener,
        // whose success path saves the row at positionTemp.
        TaskExecutor.execute(new StoreTask.AddProductToCartTask(context, addToCartListener, cart, loggedInUserId,vendorId));

    }

}
