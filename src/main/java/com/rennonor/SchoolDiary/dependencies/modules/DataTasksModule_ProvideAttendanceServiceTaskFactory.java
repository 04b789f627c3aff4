/*
 * Builds an IAttendanceServiceTask for the dependency graph from an AppRennonor and a Retrofit
 * instance. get() hands the stored module and both providers to provideInstance, which resolves
 * the providers and passes the resulting objects to proxyProvideAttendanceServiceTask; that method
 * calls the module and throws if it returns null. Nothing is cached here, so each get() resolves
 * both providers and calls the module again.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.tasks.IAttendanceServiceTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideAttendanceServiceTaskFactory implements Factory<IAttendanceServiceTask> {
  private final DataTasksModule module;

  private final Provider<AppRennonor> applicationProvider;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideAttendanceServiceTaskFactory(DataTasksModule module,
      Provider<AppRennonor> applicationProvider, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IAttendanceServiceTask get() {
    return provideInstance(module, applicationProvider, retrofitProvider);
  }

  public static IAttendanceServiceTask provideInstance(DataTasksModule module,
      Provider<AppRennonor> applicationProvider, Provider<Retrofit> retrofitProvider) {
    // Arguments are evaluated left to right, so the application provider is resolved before the
    // Retrofit provider; a failure in either stops the module from being called.
    return proxyProvideAttendanceServiceTask(module, applicationProvider.get(), retrofitProvider.get());
  }

  public static DataTasksModule_ProvideAttendanceServiceTaskFactory create(DataTasksModule module,
      Provider<AppRennonor> applicationProvider, Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideAttendanceServiceTaskFactory(module, applicationProvider, retrofitProvider);
  }

  public static IAttendanceServiceTask proxyProvideAttendanceServiceTask(DataTasksModule instance,
      AppRennonor application, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideAttendanceServiceTask(application, retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
