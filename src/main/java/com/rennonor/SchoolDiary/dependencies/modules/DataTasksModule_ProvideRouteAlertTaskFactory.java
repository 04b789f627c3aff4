/*
 * Yields a ChildRouteAlert by passing a Retrofit instance from its provider to
 * DataTasksModule.provideRouteAlertTask. The instance method get() and the static provideInstance
 * share one path. Code holding only the module and the provider can therefore build the task
 * without constructing this factory. The result is null-checked and not cached.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.tasks.ChildRouteAlert;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideRouteAlertTaskFactory implements Factory<ChildRouteAlert> {
  private final DataTasksModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideRouteAlertTaskFactory(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ChildRouteAlert get() {
    return provideInstance(module, retrofitProvider);
  }

  public static ChildRouteAlert provideInstance(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return proxyProvideRouteAlertTask(module, retrofitProvider.get());
  }

  public static DataTasksModule_ProvideRouteAlertTaskFactory create(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideRouteAlertTaskFactory(module, retrofitProvider);
  }

  /**
   * Takes an already resolved Retrofit rather than a provider, so callers that have one skip the
   * lookup. A null from the module raises NullPointerException.
   */
  public static ChildRouteAlert proxyProvideRouteAlertTask(DataTasksModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideRouteAlertTask(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
