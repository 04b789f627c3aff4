/*
 * Shows one media list in two synced views: a ViewPager with one full-size image per page, and a
 * horizontal preview strip. Both read the same mediaList, whose selected flags say which image is
 * current. setSelectedView is the single place that moves the selection; it is called once at
 * start for the first flagged image and is public so the preview adapter can call it.
 */
package com.rennonor.SchoolDiary.activity.store;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.BaseActivity;
import com.rennonor.SchoolDiary.adapter.PreviewProductImageAdaptor;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MediaStore;

import java.util.List;

/**
 * A product's images full screen, opened from the product page's image pager: the media list
 * ("tag_ids") in a pager that starts at the tapped (selected) image, the product's title
 * ("WhichScreen") and the child's name in the toolbar; a tap on a preview under it shows that image.
 */
public class FullViewProductImageActivity extends BaseActivity {

    /**
     * The pager and preview list are fields so that setSelectedView can move the one and redraw
     * the other.
     */
    private ViewPager viewPager;
    private RecyclerView previews;
    /**
     * Shared by the pager and the preview adapter; its selected flags are rewritten in place by
     * setSelectedView.
     */
    private List<MediaStore> mediaList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout_2.full_view_product_image_activity);
        mediaList = (List<MediaStore>) getIntent().getSerializableExtra("tag_ids");
        Child child = (Child) getIntent().getSerializableExtra("child_details");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("WhichScreen"));
        if (child != null) {
            toolbar.setSubtitle(child.getFullName());
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_back);
        viewPager = findViewById(R.id.pager);
        // An inline adapter that builds one ImageView per page on demand, with no view reuse.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mediaList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(FullViewProductImageActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Glide loads the page's URL and shows no_media if the load fails.
                Glide.with(FullViewProductImageActivity.this).load(mediaList.get(position).getUrl()).error(R.drawable.no_media).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page's view when the pager drops it, so that only the pages the
                // pager keeps stay attached.
                container.removeView((View) object);
            }
        });
        previews = findViewById(R.id.previewList);
        previews.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        previews.setAdapter(new PreviewProductImageAdaptor(this, mediaList));
        // Only the first image flagged as selected is used; if none is flagged, the pager stays on
        // page 0 and no preview is marked.
        for (int i = 0; i < mediaList.size(); i++) {
            if (mediaList.get(i).isSelected()) {
                setSelectedView(i);
                break;
            }
        }
    }

    /** Shows the image at the position (a tap on its preview). */
    public void setSelectedView(int position) {
        // Clears every other flag, so at most one image is selected after the call; for example,
        // position 2 in a list of 4 leaves only index 2 true.
        for (int i = 0; i < mediaList.size(); i++) {
            mediaList.get(i).setSelected(i == position);
        }
        viewPager.setCurrentItem(position);
        // The previews are redrawn after the flags change so that they show the new selection.
        previews.getAdapter().notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item is reported as handled; only home closes the screen.
        return true;
    }
}
