/*
 * Loads an image from a URL into an ImageView through Picasso, showing an optional progress bar
 * until the load ends.
 */
package com.rennonor.SchoolDiary.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/** Loads a message's thumbnail into its view, cached under the given key. */
public class ThumbnailLoader {

    private final Context context;

    public ThumbnailLoader(Context context) {
        this.context = context;
    }

    public void DisplayImage(String url, String key, Activity activity, ImageView imageView, final ProgressBar progressBar) {
        // A null URL or view returns at once, and the progress bar is left untouched.
        if (url == null || imageView == null) return;
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
        // stableKey makes Picasso cache under the key instead of the URL, so two URLs with the
        // same key share one cache entry.
        Picasso.get().load(url).stableKey(key).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // Both outcomes hide the progress bar, so it never stays visible after the load
                // settles.
                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                if (progressBar != null) progressBar.setVisibility(View.GONE);
                Logger.logger("ThumbnailLoader", "load failed: " + e.getMessage());
            }
        });
    }
}
