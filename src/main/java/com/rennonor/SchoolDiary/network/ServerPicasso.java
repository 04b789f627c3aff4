package com.rennonor.SchoolDiary.network;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import okhttp3.OkHttpClient;

/** Pictures Picasso fetches by URL go where the other requests go: to the schooldiary.server setting, where set. */
public class ServerPicasso {

    private static boolean set;

    /** Makes Picasso's instance send each picture's path through NetworkUtils.toServer; once, before its first use. */
    public static synchronized void install(Context context) {
        if (set) return;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .url(NetworkUtils.toServer(chain.request().url().toString())).build()))
                .build();
        Picasso.setSingletonInstance(new Picasso.Builder(context).downloader(new OkHttp3Downloader(client)).build());
        set = true;
    }
}
