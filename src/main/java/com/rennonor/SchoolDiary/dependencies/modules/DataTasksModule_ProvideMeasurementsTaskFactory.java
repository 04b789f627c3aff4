/*
 * Supplies a GGrowthTask through DataTasksModule.provideMeasurementsTask, which takes a Retrofit
 * instance as its only input. get() forwards the module and provider to provideInstance, which
 * resolves the provider and calls proxyProvideMeasurementsTask to invoke the module and check its
 * result for null.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.tasks.GGrowthTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideMeasurementsTaskFactory implements Factory<GGrowthTask> {
  private final DataTasksModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideMeasurementsTaskFactory(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Each call resolves the Retrofit provider and calls the module again, since this class stores
   * no result; a provider or module exception passes straight out.
   */
  @Override
  public GGrowthTask get() {
    return provideInstance(module, retrofitProvider);
  }

  public static GGrowthTask provideInstance(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return proxyProvideMeasurementsTask(module, retrofitProvider.get());
  }

  public static DataTasksModule_ProvideMeasurementsTaskFactory create(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideMeasurementsTaskFactory(module, retrofitProvider);
  }

  public static GGrowthTask proxyProvideMeasurementsTask(DataTasksModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideMeasurementsTask(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
