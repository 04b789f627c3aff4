/*
 * Registered as a Glide module, it replaces the loader for GlideUrl models. Each image fetch then
 * rewrites its URL with NetworkUtils.toServer and downloads it with Glide's HttpUrlFetcher.
 */
package com.rennonor.SchoolDiary.network;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/** Images Glide fetches by URL go where the other requests go: to the schooldiary.server setting, where set. */
public class ServerGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        glide.register(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @Override
            public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                // Only the URL string is carried into the new GlideUrl; headers set on the
                // incoming model are not passed on.
                return (model, width, height) -> new HttpUrlFetcher(new GlideUrl(NetworkUtils.toServer(model.toStringUrl())));
            }

            @Override
            public void teardown() {
            }
        });
    }
}
