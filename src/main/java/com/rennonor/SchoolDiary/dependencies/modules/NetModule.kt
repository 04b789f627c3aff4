/*
 * Supplies the network singletons: a lenient Gson, an OkHttpClient that rewrites each request, and
 * a Retrofit built from both with the base URL passed to this module. DaggerNetComponent feeds the
 * first two into provideRetrofit.
 */
package com.rennonor.SchoolDiary.dependencies.modules

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.rennonor.SchoolDiary.AppRennonor
import com.rennonor.SchoolDiary.PreferenceManagerKt
import com.rennonor.SchoolDiary.network.NetworkUtils

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class NetModule(var baseUrl: String) {

    @Provides
    @Singleton
    fun provideGson(): Gson {
        // setLenient lets Gson accept malformed JSON, such as unquoted names or single-quoted
        // strings, instead of throwing.
        return GsonBuilder().setLenient().create()
    }

    /** Sends the session's Authorization header, and each path to the schooldiary.server setting where set. */
    @Provides
    @Singleton
    fun provideOkHttpClient(app: AppRennonor): OkHttpClient {
        return OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request()
                // The header is read from preferences on each request, so a new login takes effect
                // without rebuilding the client. header() replaces any Authorization value the
                // call already set.
                chain.proceed(
                    request.newBuilder()
                        .url(NetworkUtils.toServer(request.url().toString()))
                        .header("Authorization", PreferenceManagerKt.getAuthorization(app))
                        .build()
                )
            }
            .build()
    }

    @Provides
    @Singleton
    fun provideRetrofit(gson: Gson, okHttpClient: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(gson))
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .build()
    }
}
