/*
 * Wraps NetModule.provideGson as a Factory. Each get calls the module again, so reuse of one Gson
 * comes only from the DoubleCheck wrapper that DaggerNetComponent puts around this factory.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetModule_ProvideGsonFactory implements Factory<Gson> {
  private final NetModule module;

  public NetModule_ProvideGsonFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public Gson get() {
    return provideInstance(module);
  }

  public static Gson provideInstance(NetModule module) {
    return proxyProvideGson(module);
  }

  public static NetModule_ProvideGsonFactory create(NetModule module) {
    return new NetModule_ProvideGsonFactory(module);
  }

  public static Gson proxyProvideGson(NetModule instance) {
    // If provideGson returns null, this throws a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
