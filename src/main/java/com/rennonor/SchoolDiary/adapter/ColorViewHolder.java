/*
 * Caches the title text, two layouts and the enable image of one RecyclerView row so binding code
 * reads them without repeated lookups.
 */
package com.rennonor.SchoolDiary.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rennonor.R;

class ColorViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout layout, colorLayout;
    public TextView title;
    public ImageView enableImage;

    public ColorViewHolder(View itemView) {

        super(itemView);
        // The title and colorLayout ids come from com.rennonor.R, and the other two come from
        // com.rennonor.SchoolDiary.R.
        title = (TextView) itemView.findViewById(R.id.title);
        colorLayout = (RelativeLayout) itemView.findViewById(R.id.colorLayout);
        layout = (RelativeLayout) itemView.findViewById(com.rennonor.SchoolDiary.R.id.layout);
        enableImage = (ImageView) itemView.findViewById(com.rennonor.SchoolDiary.R.id.enableImage);
    }
}
