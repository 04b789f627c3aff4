/*
 * Shows a list of image Uris in a RecyclerView, loading each with Glide into a card that has a
 * delete icon. The list is the caller's own, so tapping delete removes the Uri from it and tells
 * the RecyclerView which positions changed.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rennonor.SchoolDiary.R;

import java.util.ArrayList;

public class DamagedProductAdapter extends RecyclerView.Adapter<DamagedProductAdapter.ProductViewHolder>{

    private Context context;
    /**
     * Caller-owned list; deletions here change it directly.
     */
    private ArrayList<Uri> uriArrayList;

    public DamagedProductAdapter(ArrayList<Uri> uriArrayList, Context context) {
        this.uriArrayList = uriArrayList;
        this.context = context;
    }

    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new ProductViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.damaged_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {

        // Glide loads the Uri at this position into the item's picture view.
        Glide.with(context)
                .load(uriArrayList.get(position))
                .into(holder.product_img);

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // remove(Object) removes the first element equal to this Uri. The range-changed
                // notice rebinds the rows after it so their click listeners capture their new
                // positions.
                uriArrayList.remove(uriArrayList.get(position));
                DamagedProductAdapter.this.notifyItemRemoved(position);
                DamagedProductAdapter.this
                        .notifyItemRangeChanged(position, getItemCount());
            }
        });

    }

    @Override
    public int getItemCount() {
        return uriArrayList.size();
    }

    /**
     * Caches the picture and delete views so onBindViewHolder needs no lookups.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder{

        ImageView product_img, deleteIcon;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);

            product_img = itemView.findViewById(R.id.picture);
            deleteIcon = itemView.findViewById(R.id.deleteButton);

        }
    }

}
