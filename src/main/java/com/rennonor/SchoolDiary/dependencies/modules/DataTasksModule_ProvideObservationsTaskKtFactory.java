/*
 * Supplies an IObservationsTaskKt through DataTasksModule.provideObservationsTaskKt, using a
 * Retrofit instance as its only input. get() hands the module and provider to provideInstance,
 * which resolves the provider and calls proxyProvideObservationsTaskKt; that method invokes the
 * module and converts a null result into a NullPointerException.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.tasks.IObservationsTaskKt;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideObservationsTaskKtFactory implements Factory<IObservationsTaskKt> {
  private final DataTasksModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideObservationsTaskKtFactory(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IObservationsTaskKt get() {
    return provideInstance(module, retrofitProvider);
  }

  public static IObservationsTaskKt provideInstance(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    // The Retrofit provider is resolved on every call; any exception it throws passes straight out
    // of get() before the module is reached.
    return proxyProvideObservationsTaskKt(module, retrofitProvider.get());
  }

  public static DataTasksModule_ProvideObservationsTaskKtFactory create(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideObservationsTaskKtFactory(module, retrofitProvider);
  }

  public static IObservationsTaskKt proxyProvideObservationsTaskKt(DataTasksModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideObservationsTaskKt(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
