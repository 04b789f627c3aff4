/*
 * Supplies an IPaymentHistoryTask on demand by asking DataTasksModule to build one from a Retrofit
 * instance. Each get() call takes a Retrofit from the provider, passes it to the module's
 * providePaymentHistoryTask, and rejects a null result. Nothing is cached here, so whether callers
 * share one task is left to the provider and the module.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.tasks.IPaymentHistoryTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvidePaymentHistoryTaskFactory implements Factory<IPaymentHistoryTask> {
  private final DataTasksModule module;

  /**
   * Queried inside every get() rather than once at construction, so later calls see whatever the
   * provider returns at that moment.
   */
  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvidePaymentHistoryTaskFactory(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IPaymentHistoryTask get() {
    return provideInstance(module, retrofitProvider);
  }

  public static IPaymentHistoryTask provideInstance(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return proxyProvidePaymentHistoryTask(module, retrofitProvider.get());
  }

  public static DataTasksModule_ProvidePaymentHistoryTaskFactory create(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvidePaymentHistoryTaskFactory(module, retrofitProvider);
  }

  public static IPaymentHistoryTask proxyProvidePaymentHistoryTask(DataTasksModule instance,
      Retrofit retrofit) {
    // Throws NullPointerException with this message if the module returns null, so callers never
    // receive null.
    return Preconditions.checkNotNull(instance.providePaymentHistoryTask(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
