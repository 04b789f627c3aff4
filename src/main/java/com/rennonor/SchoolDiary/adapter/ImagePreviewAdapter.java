/*
 * Builds one ViewPager page per image path; each page holds a sampled bitmap of that file and a
 * remove button that reports the page's position to the listener. The inflated page view itself is
 * the key object that instantiateItem returns, which is why isViewFromObject compares by identity
 * and destroyItem casts the object back to a View to detach it.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.listener.CustomListener;
import com.rennonor.SchoolDiary.util.BitmapUtils;

import java.util.ArrayList;

/**
 * The pages of the picked images' preview: each image large, with a button that removes it (the listener hears
 * its position).
 */
public class ImagePreviewAdapter extends PagerAdapter {
    private Activity activity;
    private ArrayList<String> paths;
    private CustomListener.CloseImageListener listener;

    public ImagePreviewAdapter(Activity activity, ArrayList<String> paths, CustomListener.CloseImageListener listener) {
        this.activity = activity;
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = LayoutInflater.from(activity).inflate(R.layout_2.image_preview_item, container, false);
        ImageView image = view.findViewById(R.id.imgDisplay);
        // The file is decoded through BitmapUtils with 720 by 720 passed as the requested size.
        image.setImageBitmap(BitmapUtils.getSampleBitmapFromFile(paths.get(position), 720, 720));
        // The position is captured when the page is built, so the listener hears the index this
        // page had at that moment.
        view.findViewById(R.id.btnRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onImageClosed(position);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
