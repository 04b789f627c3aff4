/*
 * Looks up the tile's container, icon, title and notification badge views once, when the holder is
 * created, and exposes them as public fields so binding code fills them without searching the view
 * tree again.
 */
package com.rennonor.SchoolDiary.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;

// One module tile of the home grid (NewHomeAdapter)
public class RecyclerViewHolder1 extends RecyclerView.ViewHolder {
    public View layout;
    public ImageView imageview;
    public TextView title;
    public TextView notification_badge;

    public RecyclerViewHolder1(View itemView) {
        super(itemView);
        layout = itemView.findViewById(R.id.layout);
        imageview = itemView.findViewById(R.id.imageview);
        title = itemView.findViewById(R.id.title);
        notification_badge = itemView.findViewById(R.id.notification_badge);
    }
}
