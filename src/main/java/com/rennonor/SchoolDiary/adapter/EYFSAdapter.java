/*
 * Pages through an observation's attachments in a ViewPager. Each page is an inflated ImageView,
 * added to the container in instantiateItem and removed in destroyItem. The page view itself is
 * the key object, which isViewFromObject compares by identity. fromServer decides for the whole
 * list whether images load from URLs or from local data.
 */
package com.rennonor.SchoolDiary.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.pojo.EYFSEntry;
import com.rennonor.SchoolDiary.util.IOUtils;

import java.util.List;

/**
 * An observation's photos, a page each: from the server (each attachment's url), else as written on the device
 * (its picture file, else its base64 stream).
 */
public class EYFSAdapter extends PagerAdapter {

    private Context context;
    private List<EYFSEntry.Attachment> attachmentList;
    private boolean fromServer;

    public EYFSAdapter(Context context, List<EYFSEntry.Attachment> attachmentList, boolean fromServer) {
        this.context = context;
        this.attachmentList = attachmentList;
        this.fromServer = fromServer;
    }

    @Override
    public int getCount() {
        return attachmentList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imgDisplay = (ImageView) LayoutInflater.from(context).inflate(R.layout.observation_image_list_item, container, false);
        EYFSEntry.Attachment attachment = attachmentList.get(position);
        if (fromServer) {
            // Server images load through Glide, which shows a fallback image if loading fails.
            Glide.with(context).load(attachment.getUrl()).error(R.drawable.learning_journals).into(imgDisplay);
        } else if (attachment.getImagePath() != null) {
            imgDisplay.setImageBitmap(BitmapFactory.decodeFile(attachment.getImagePath()));
        } else if (attachment.getStream() != null) {
            imgDisplay.setImageBitmap(IOUtils.getBitmapImageFromBase64(attachment.getStream()));
        }
        container.addView(imgDisplay);
        return imgDisplay;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem returned.
        container.removeView((View) object);
    }
}
