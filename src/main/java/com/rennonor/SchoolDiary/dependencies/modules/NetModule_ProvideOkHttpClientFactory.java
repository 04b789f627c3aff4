/*
 * Builds the OkHttpClient by passing the application object from its provider to
 * NetModule.provideOkHttpClient. On each get() the application is resolved, the module is called,
 * and a null client is rejected with a NullPointerException. This factory keeps no client between
 * calls.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.AppRennonor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetModule module;

  private final Provider<AppRennonor> appProvider;

  public NetModule_ProvideOkHttpClientFactory(NetModule module, Provider<AppRennonor> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, appProvider);
  }

  public static OkHttpClient provideInstance(NetModule module, Provider<AppRennonor> appProvider) {
    // The application is fetched before the module is entered, so a failure in that provider stops
    // the call before provideOkHttpClient runs.
    return proxyProvideOkHttpClient(module, appProvider.get());
  }

  public static NetModule_ProvideOkHttpClientFactory create(NetModule module,
      Provider<AppRennonor> appProvider) {
    return new NetModule_ProvideOkHttpClientFactory(module, appProvider);
  }

  public static OkHttpClient proxyProvideOkHttpClient(NetModule instance, AppRennonor app) {
    return Preconditions.checkNotNull(instance.provideOkHttpClient(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
