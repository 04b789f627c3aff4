/*
 * Supplies the AppRennonor held by an AppModule to the dependency graph: get() forwards to
 * provideInstance, which forwards to proxyProvideAppModule, which calls the module and rejects a
 * null result.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.AppRennonor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideAppModuleFactory implements Factory<AppRennonor> {
  /**
   * Module whose provideAppModule() is called on every get(); no result is cached in this class.
   */
  private final AppModule module;

  public AppModule_ProvideAppModuleFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public AppRennonor get() {
    return provideInstance(module);
  }

  public static AppRennonor provideInstance(AppModule module) {
    return proxyProvideAppModule(module);
  }

  public static AppModule_ProvideAppModuleFactory create(AppModule module) {
    return new AppModule_ProvideAppModuleFactory(module);
  }

  public static AppRennonor proxyProvideAppModule(AppModule instance) {
    return Preconditions.checkNotNull(instance.provideAppModule(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
