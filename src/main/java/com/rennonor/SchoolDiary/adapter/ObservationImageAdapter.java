/*
 * Shows observation attachments as a list of image thumbnails. When status is 0 each picture loads
 * from its URL through Glide; for any other status it is decoded from the attachment's base64
 * stream into a bitmap. Every bind first sets a placeholder before the real image is applied.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.pojo.Observation;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.List;

public class ObservationImageAdapter extends RecyclerView.Adapter<ObservationImageAdapter.Holder> {

    private Context context;
    private List<EYFSEntry.Attachment> attachmentList;
    /**
     * 0 selects remote URLs; any other value selects inline base64 data.
     */
    private long status;

    public ObservationImageAdapter(Context context, List<EYFSEntry.Attachment> attachmentList, long status){
        this.context = context;
        this.attachmentList = attachmentList;
        this.status = status;
    }


    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Inflated with no parent, so the root's layout_* attributes are not resolved against the
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.observation_image_list_item, null, false);
        Holder holder = new Holder(view, context, attachmentList);

        return holder;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, or this throws NullPointerException.
        return attachmentList.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {

        // The placeholder and grey background are reset on every bind, so a recycled holder does
        // not show the previous attachment while Glide loads.
        holder.imgDisplay.setImageResource(R.drawable.learning_journals);
        holder.imgDisplay.setBackgroundColor(Color.parseColor("#F0F0F0"));

        if(status == 0) {

            Glide.with(context)
                    .load(attachmentList.get(position).getUrl())
                    .into(holder.imgDisplay);
        }else {
            // getStream() holds the image as base64 text, which is decoded here into a bitmap on
            // each bind.
            Bitmap bmp = IOUtils.getBitmapImageFromBase64(attachmentList.get(position).getStream());
            holder.imgDisplay.setImageBitmap(bmp);
        }

    }
    /**
     * Holds only the image view, found once per created row so that binds skip repeated
     * findViewById calls.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        Context context;
        ImageView imgDisplay;
        List<Observation> attachmentList;

        public Holder(View itemView, Context context, List<EYFSEntry.Attachment> attachmentList) {
            super(itemView);

            imgDisplay = (ImageView) itemView.findViewById(R.id.imgDisplay);
        }
    }
}
