/*
 * Builds an IQuestionnairesTask by handing the application object and a Retrofit instance to
 * DataTasksModule.provideQuestionnairesTask. Both dependencies are resolved from their providers
 * on every get(): the application first, then Retrofit, because Java evaluates arguments left to
 * right. A null result from the module becomes a NullPointerException, and no instance is kept
 * between calls.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.tasks.IQuestionnairesTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideQuestionnairesTaskFactory implements Factory<IQuestionnairesTask> {
  private final DataTasksModule module;

  private final Provider<AppRennonor> applicationProvider;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideQuestionnairesTaskFactory(DataTasksModule module,
      Provider<AppRennonor> applicationProvider, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IQuestionnairesTask get() {
    return provideInstance(module, applicationProvider, retrofitProvider);
  }

  public static IQuestionnairesTask provideInstance(DataTasksModule module,
      Provider<AppRennonor> applicationProvider, Provider<Retrofit> retrofitProvider) {
    // The two provider calls run in argument order, so if resolving the application throws, the
    // Retrofit provider is never queried.
    return proxyProvideQuestionnairesTask(module, applicationProvider.get(), retrofitProvider.get());
  }

  public static DataTasksModule_ProvideQuestionnairesTaskFactory create(DataTasksModule module,
      Provider<AppRennonor> applicationProvider, Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideQuestionnairesTaskFactory(module, applicationProvider, retrofitProvider);
  }

  public static IQuestionnairesTask proxyProvideQuestionnairesTask(DataTasksModule instance,
      AppRennonor application, Retrofit retrofit) {
    // A module that returns null fails here with the message below, not later where the task is
    // injected.
    return Preconditions.checkNotNull(instance.provideQuestionnairesTask(application, retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
