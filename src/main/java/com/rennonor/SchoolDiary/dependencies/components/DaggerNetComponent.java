/*
 * Builds the network object graph. The Builder takes the two modules, and the component wires the
 * Gson, app, OkHttpClient and Retrofit factories into providers so that getRetrofit returns one
 * shared Retrofit. Each provider is wrapped in DoubleCheck, so its object is created on the first
 * get and then reused for the component's lifetime. Nothing is built until getRetrofit is first
 * called.
 */
package com.rennonor.SchoolDiary.dependencies.components;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.dependencies.modules.AppModule;
import com.rennonor.SchoolDiary.dependencies.modules.AppModule_ProvideAppModuleFactory;
import com.rennonor.SchoolDiary.dependencies.modules.NetModule;
import com.rennonor.SchoolDiary.dependencies.modules.NetModule_ProvideGsonFactory;
import com.rennonor.SchoolDiary.dependencies.modules.NetModule_ProvideOkHttpClientFactory;
import com.rennonor.SchoolDiary.dependencies.modules.NetModule_ProvideRetrofitFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerNetComponent implements NetComponent {
  private Provider<Gson> provideGsonProvider;

  private Provider<AppRennonor> provideAppModuleProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private DaggerNetComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.provideGsonProvider = DoubleCheck.provider(NetModule_ProvideGsonFactory.create(builder.netModule));
    this.provideAppModuleProvider = DoubleCheck.provider(AppModule_ProvideAppModuleFactory.create(builder.appModule));
    this.provideOkHttpClientProvider = DoubleCheck.provider(NetModule_ProvideOkHttpClientFactory.create(builder.netModule, provideAppModuleProvider));
    this.provideRetrofitProvider = DoubleCheck.provider(NetModule_ProvideRetrofitFactory.create(builder.netModule, provideGsonProvider, provideOkHttpClientProvider));
  }

  @Override
  public Retrofit getRetrofit() {
    return provideRetrofitProvider.get();
  }

  public static final class Builder {
    private NetModule netModule;

    private AppModule appModule;

    private Builder() {
    }

    /**
     * Both modules are required, so a missing one fails here with IllegalStateException rather
     * than later inside a factory.
     */
    public NetComponent build() {
      if (netModule == null) {
        throw new IllegalStateException(NetModule.class.getCanonicalName() + " must be set");
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerNetComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull rejects a null module at once with a NullPointerException.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }
  }
}
