/*
 * Holds the image and the bar view of a preview row, looking both up once when the row view is
 * created.
 */
package com.rennonor.SchoolDiary.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.SchoolDiary.R;

class PreviewHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public View viewBar;

    public PreviewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.image);
        viewBar = itemView.findViewById(R.id.viewBar);
    }
}
