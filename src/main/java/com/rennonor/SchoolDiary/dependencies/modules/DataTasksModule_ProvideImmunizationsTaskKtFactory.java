/*
 * Supplies an IImmunizationTask through DataTasksModule.provideImmunizationsTaskKt, with a
 * Retrofit instance as its only input. get() hands the stored module and provider to
 * provideInstance, which resolves the provider and calls proxyProvideImmunizationsTaskKt to invoke
 * the module and check for null.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.tasks.IImmunizationTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideImmunizationsTaskKtFactory implements Factory<IImmunizationTask> {
  private final DataTasksModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideImmunizationsTaskKtFactory(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IImmunizationTask get() {
    return provideInstance(module, retrofitProvider);
  }

  public static IImmunizationTask provideInstance(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return proxyProvideImmunizationsTaskKt(module, retrofitProvider.get());
  }

  public static DataTasksModule_ProvideImmunizationsTaskKtFactory create(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideImmunizationsTaskKtFactory(module, retrofitProvider);
  }

  /**
   * Works on an already-resolved Retrofit, so the module can be called with a plain object without
   * going through a provider; a null return still raises a NullPointerException.
   */
  public static IImmunizationTask proxyProvideImmunizationsTaskKt(DataTasksModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideImmunizationsTaskKt(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
