/*
 * Shows a strip of product image thumbnails, each loaded with Glide from a MediaStore URL, with
 * no_media shown when loading fails. Tapping a thumbnail passes its position to
 * FullViewProductImageActivity, and a selected item shows its bar.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.store.FullViewProductImageActivity;
import com.rennonor.SchoolDiary.pojo.MediaStore;

import java.util.List;

public class PreviewProductImageAdaptor extends RecyclerView.Adapter<PreviewHolder> {
    private Context context;
    private List<MediaStore> mediaStoreList;

    public PreviewProductImageAdaptor(Context context, List<MediaStore> mediaStoreList) {
        this.context = context;
        this.mediaStoreList = mediaStoreList;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mediaStoreList != null ? mediaStoreList.size() : 0;
    }

    @Override
    public void onBindViewHolder(final PreviewHolder holder, final int position) {
        MediaStore previewItem = mediaStoreList.get(position);
        Glide.with(context).load(previewItem.getUrl()).error(R.drawable.no_media).into(holder.image);
        // On each tap, context is cast to FullViewProductImageActivity, so this adapter must be
        // built with that activity as its context.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FullViewProductImageActivity) context).setSelectedView(position);
            }
        });
        // Both branches set the visibility because a recycled holder keeps the previous item's
        // state.
        if (previewItem.isSelected()) {
            holder.viewBar.setVisibility(View.VISIBLE);
        } else {
            holder.viewBar.setVisibility(View.GONE);
        }
    }

    @Override
    public PreviewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        View itemView = (ViewGroup) LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout_2.product_preview_item_row, viewGroup, false);
        return new PreviewHolder(itemView);
    }
}
