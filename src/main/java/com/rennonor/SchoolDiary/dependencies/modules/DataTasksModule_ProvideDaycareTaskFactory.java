/*
 * Supplies a DaycareTask that DataTasksModule builds from DaycareQueries, MediaQueries and
 * Retrofit. The three inputs arrive as providers held in final fields; each get() resolves all
 * three through provideInstance and hands the objects to proxyProvideDaycareTask, which calls the
 * module and rejects a null result. Because nothing is stored, every get() resolves the providers
 * and calls the module again.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.datalayer.DaycareQueries;
import com.rennonor.SchoolDiary.datalayer.MediaQueries;
import com.rennonor.SchoolDiary.tasks.DaycareTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideDaycareTaskFactory implements Factory<DaycareTask> {
  private final DataTasksModule module;

  private final Provider<DaycareQueries> daycareQueriesProvider;

  private final Provider<MediaQueries> mediaQueriesProvider;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideDaycareTaskFactory(DataTasksModule module,
      Provider<DaycareQueries> daycareQueriesProvider,
      Provider<MediaQueries> mediaQueriesProvider, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.daycareQueriesProvider = daycareQueriesProvider;
    this.mediaQueriesProvider = mediaQueriesProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DaycareTask get() {
    return provideInstance(module, daycareQueriesProvider, mediaQueriesProvider, retrofitProvider);
  }

  public static DaycareTask provideInstance(DataTasksModule module,
      Provider<DaycareQueries> daycareQueriesProvider,
      Provider<MediaQueries> mediaQueriesProvider, Provider<Retrofit> retrofitProvider) {
    // Providers are resolved in the order daycare queries, media queries, Retrofit, because Java
    // evaluates arguments left to right; if one throws, the later ones are not resolved and the
    // module is not called.
    return proxyProvideDaycareTask(module, daycareQueriesProvider.get(), mediaQueriesProvider.get(), retrofitProvider.get());
  }

  public static DataTasksModule_ProvideDaycareTaskFactory create(DataTasksModule module,
      Provider<DaycareQueries> daycareQueriesProvider,
      Provider<MediaQueries> mediaQueriesProvider, Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideDaycareTaskFactory(module, daycareQueriesProvider, mediaQueriesProvider, retrofitProvider);
  }

  /**
   * Takes already-resolved objects, so the module can be called with plain objects, skipping the
   * providers; a null result still raises a NullPointerException.
   */
  public static DaycareTask proxyProvideDaycareTask(DataTasksModule instance,
      DaycareQueries daycareQueries, MediaQueries mediaQueries, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideDaycareTask(daycareQueries, mediaQueries, retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
