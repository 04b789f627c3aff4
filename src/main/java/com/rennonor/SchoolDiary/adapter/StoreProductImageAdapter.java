/*
 * A ViewPager adapter that builds one image page for each MediaStore item and loads that item's
 * URL with Glide. Each page shows a progress bar until the load either succeeds or fails. Tapping
 * a page clears the selected flag on every item and sets it on the tapped one. It then opens
 * FullViewProductImageActivity with the whole list, the child and the product title as extras; on
 * Lollipop and later the tapped layout is shared in a scene transition. The static getMimeType
 * helper is separate from the paging and returns a file extension for a content or file URI.
 */
package com.rennonor.SchoolDiary.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rennonor.SchoolDiary.R;
import com.rennonor.SchoolDiary.activity.store.FullViewProductImageActivity;
import com.rennonor.SchoolDiary.pojo.Child;
import com.rennonor.SchoolDiary.pojo.MediaStore;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class StoreProductImageAdapter extends PagerAdapter {
    /**
     * Assigned again on every instantiateItem call, so this only ever holds the most recent
     * inflater.
     */
    private LayoutInflater inflater;
    /**
     * The size and order of this list define the pages. Its items are mutated when a page is
     * clicked, and the constructor keeps the caller's list object rather than a copy.
     */
    private List<MediaStore> mediaList;
    private Activity activity;
    private String productTitle;
    private Child child;


    public StoreProductImageAdapter(final Activity activity, final List<MediaStore> mediaList, final String productTitle, final Child child) {
        this.activity = activity;
        this.mediaList = mediaList;
        this.productTitle = productTitle;
        this.child = child;


    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // instantiateItem returns the page's root view as its key, so this is an identity check
        // between that view and the key.
        return view == ((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        // Turned on before inflating so that vector drawables referenced from resources can load
        // through AppCompat.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the page is added to the pager explicitly just before it
        // is returned.
        View imageLayout = inflater.inflate(R.layout_2.image_loader_adapter, view, false);
        final ViewHolder holder = new ViewHolder();
        holder.imgDisplay = (ImageView) imageLayout.findViewById(R.id.imgDisplay);
        holder.progressBar = (ProgressBar) imageLayout.findViewById(com.rennonor.R.id.progressBar);
        holder.imageLayout = (RelativeLayout) imageLayout.findViewById(R.id.imageLayout);
        holder.imageLayout.setBackgroundColor(Color.WHITE);

        // The listener captures the final holder and position, so each page opens the viewer for
        // its own item.
        holder.imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, FullViewProductImageActivity.class);
                // Clearing every flag first leaves exactly one item, the tapped one, marked
                // selected in the list sent to the viewer.
                for (MediaStore media : mediaList) {
                    media.setSelected(false);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

                    // The name "productImage" must match the transition name in the target screen
                    // for the layouts to be paired in the animation.
                    Pair<View, String> p1 = Pair.create((View)holder.imageLayout, "productImage");
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1);

                    mediaList.get(position).setSelected(true);

                    intent.putExtra("child_details", child);
                    // The cast succeeds only if the runtime list type is Serializable, such as an
                    // ArrayList.
                    intent.putExtra("tag_ids", (Serializable) mediaList);
                    intent.putExtra("WhichScreen",productTitle);
                    activity.startActivity(intent, options.toBundle());
                }else{
                    // Same selection and extras as above, but the activity starts without
                    // transition options.
                    mediaList.get(position).setSelected(true);

                    intent.putExtra("child_details", child);
                    intent.putExtra("tag_ids", (Serializable) mediaList);
                    intent.putExtra("WhichScreen",productTitle);
                    activity.startActivity(intent);
                }


            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Glide.with(activity)
                    .load(mediaList.get(position).getUrl())
                    .error(R.drawable.no_media)
                    .listener(new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onResourceReady(GlideDrawable arg0, String arg1, Target<GlideDrawable> arg2, boolean arg3, boolean arg4) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide still set the loaded drawable, or the
                            // no_media error drawable, on the ImageView. The listener only hides
                            // the spinner.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception arg0, String arg1, Target<GlideDrawable> arg2, boolean arg3) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.imgDisplay);
        } else {
            Glide.with(activity)
                    .load(mediaList.get(position).getUrl())
                    .error(R.drawable.no_media)
                    .listener(new RequestListener<String, GlideDrawable>() {

                        @Override
                        public boolean onResourceReady(GlideDrawable arg0, String arg1, Target<GlideDrawable> arg2, boolean arg3, boolean arg4) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onException(Exception arg0, String arg1, Target<GlideDrawable> arg2, boolean arg3) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.imgDisplay);
        }

        ((ViewPager) view).addView(imageLayout);
        // This view is the key that isViewFromObject compares and destroyItem removes.
        return imageLayout;
    }

    /**
     * A new holder is made for each page and nothing is recycled. It only gathers the page's views
     * so the click and load callbacks can reach them.
     */
    static class ViewHolder {
        public ProgressBar progressBar;
        public ImageView imgDisplay;
        public RelativeLayout imageLayout;
    }

    /**
     * Returns an extension, not a MIME type. For a content URI it asks the ContentResolver for the
     * type and maps that type back to an extension. Otherwise it rebuilds a file URI from the path
     * and reads the extension from it, so a path ending in "photo.jpg" gives "jpg".
     */
    public static String getMimeType (Context context, Uri uri) {
        String extension;

        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            final MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = mime.getExtensionFromMimeType(context.getContentResolver().getType(uri));
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(uri.getPath())).toString());
        }

        return extension;
    }

    /**
     * Removes the page view that instantiateItem added and returned as its key.
     */
    @Override
    public void destroyItem(ViewGroup view, int position, Object object)
    {
        ((ViewPager) view).removeView((RelativeLayout) object);
    }
}
