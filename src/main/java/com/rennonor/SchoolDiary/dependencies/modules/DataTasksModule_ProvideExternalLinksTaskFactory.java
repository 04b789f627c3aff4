/*
 * Supplies an IExternalLinksTask that DataTasksModule builds from a Retrofit instance. get()
 * passes the module and the Retrofit provider to provideInstance, which resolves the provider and
 * calls proxyProvideExternalLinksTask; that method calls the module and turns a null result into a
 * NullPointerException.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.tasks.IExternalLinksTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideExternalLinksTaskFactory implements Factory<IExternalLinksTask> {
  private final DataTasksModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideExternalLinksTaskFactory(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IExternalLinksTask get() {
    return provideInstance(module, retrofitProvider);
  }

  public static IExternalLinksTask provideInstance(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return proxyProvideExternalLinksTask(module, retrofitProvider.get());
  }

  /**
   * Static counterpart of the constructor; neither argument is checked here, so a null module or
   * provider only fails when get() is first called.
   */
  public static DataTasksModule_ProvideExternalLinksTaskFactory create(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideExternalLinksTaskFactory(module, retrofitProvider);
  }

  public static IExternalLinksTask proxyProvideExternalLinksTask(DataTasksModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideExternalLinksTask(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
