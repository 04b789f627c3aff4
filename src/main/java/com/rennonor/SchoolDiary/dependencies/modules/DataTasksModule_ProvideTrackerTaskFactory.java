/*
 * Creates an ITrackerTask by feeding a Retrofit instance from its provider into
 * DataTasksModule.provideTrackerTask. Each call flows from get() to provideInstance to
 * proxyProvideTrackerTask and resolves Retrofit once. The module's result is null-checked and
 * returned without caching.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.tasks.ITrackerTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideTrackerTaskFactory implements Factory<ITrackerTask> {
  private final DataTasksModule module;

  /**
   * Resolved lazily inside each get(), so the provider is not asked for Retrofit until a tracker
   * task is actually requested.
   */
  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideTrackerTaskFactory(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ITrackerTask get() {
    return provideInstance(module, retrofitProvider);
  }

  public static ITrackerTask provideInstance(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return proxyProvideTrackerTask(module, retrofitProvider.get());
  }

  public static DataTasksModule_ProvideTrackerTaskFactory create(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideTrackerTaskFactory(module, retrofitProvider);
  }

  public static ITrackerTask proxyProvideTrackerTask(DataTasksModule instance, Retrofit retrofit) {
    // A null from the module becomes a NullPointerException carrying the message below.
    return Preconditions.checkNotNull(instance.provideTrackerTask(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
