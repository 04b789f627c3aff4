/*
 * Lists the products of a kit, each with its title marked mandatory or optional, its minimum
 * quantity when one applies, and its image. A product counts as mandatory when its kit minimum
 * quantity is above zero. Images load through Glide with a spinner shown while loading. Products
 * with no media, or no URL on the first media item, get the no-media placeholder as the view
 * background instead.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.MediaStore;
import com.rennonor.SchoolDiary.pojo.StoreProduct;
import com.rennonor.SchoolDiary.util.FontUtils;

import java.util.List;

public class KitProductInfoAdapter extends RecyclerView.Adapter<KitProductInfoAdapter.Holder> {

    private Context context;
    private List<StoreProduct> storeProducts;

    /**
     * Keeps the list by reference; changes to it appear only after a notify call on the adapter.
     */
    public KitProductInfoAdapter(Context c, final List<StoreProduct> s) {
        this.context = c;
        this.storeProducts = s;
    }

    //RecyclerView Holder
    public static class Holder extends RecyclerView.ViewHolder {

        TextView productName,minimumQntValue,minimumQntText;
        ImageView productImage;
        ProgressBar progressBar;


        public Holder(View itemView, final Context c, List<StoreProduct> s) {
            super(itemView);
            this.minimumQntText = (TextView) itemView.findViewById(R.id.minimumQntText);
            this.productName = (TextView) itemView.findViewById(R.id.productName);
            this.productImage = (ImageView) itemView.findViewById(R.id.productImage);
            this.minimumQntValue = (TextView) itemView.findViewById(R.id.minimumQntValue);
            this.progressBar =(ProgressBar) itemView.findViewById(com.rennonor.R.id.progressBar);


        }

    }

    @Override
    public KitProductInfoAdapter.Holder onCreateViewHolder(final ViewGroup parent, int viewType) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout_2.kit_info_item, null, false);
        KitProductInfoAdapter.Holder holder = new KitProductInfoAdapter.Holder(v, context, storeProducts);

        return holder;
    }

    @Override
    public void onBindViewHolder(final KitProductInfoAdapter.Holder holder, final int position) {

        final StoreProduct sp = storeProducts.get(position);

         // shows the item is mendotory or optional

        if(sp.getKit().getMinimumQuantity()>0){
            // A minimum of 2, for example, gives the title with the mandatory suffix and shows 2
            // with its label; zero or less takes the optional branch and hides both quantity
            // views. getKit() is dereferenced, so a null kit throws.
            holder.productName.setText(sp.getTitle() +" "+context.getResources().getString(R.string.mandatory_bracket));
            // Concatenation turns the number into text; passing the int to setText directly would
            // be read as a string resource id.
            holder.minimumQntValue.setText(""+sp.getKit().getMinimumQuantity());
            holder.minimumQntText.setVisibility(View.VISIBLE);
            holder.minimumQntValue.setVisibility(View.VISIBLE);
        }
        else{
            holder.productName.setText(sp.getTitle()+" "+context.getResources().getString(R.string.optional_bracket));
            holder.minimumQntText.setVisibility(View.GONE);
            holder.minimumQntValue.setVisibility(View.GONE);

        }



        // Cancels any earlier load on this recycled view before choosing what to show.
        Glide.clear(holder.productImage);
        if (sp.getMedia().size() > 0) {
            if (sp.getMedia().get(0).getUrl() != null) {
                holder.progressBar.setVisibility(View.VISIBLE);
                // Removes the placeholder background a recycled holder may still carry from a
                // product without media.
                holder.productImage.setBackgroundResource(0);
                Glide.with(context).load(sp.getMedia().get(0).getUrl()).listener(new RequestListener<String, GlideDrawable>() {
                    // Both callbacks only hide the spinner; returning false lets Glide set the
                    // image or handle the failure itself.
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

           else{
               // A first media item with no URL is treated like having no media at all.
               holder.progressBar.setVisibility(View.GONE);
                holder.productImage.setBackgroundResource(R.drawable.no_media_store);
            }

        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.productImage.setBackgroundResource(R.drawable.no_media_store);
        }




        FontUtils.setFont(context, holder.minimumQntValue, FontUtils.MYRIADPRO_REGULAR, 0.0F);
        FontUtils.setFont(context, holder.productName, FontUtils.MYRIADPRO_SEMIBOLD, 0.0F);


    }


    @Override
    public int getItemCount() {
        return storeProducts.size();
    }

}
