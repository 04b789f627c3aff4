/*
 * Supplies an IVideoUploadTask by having DataTasksModule.provideVideoUploadTask build it from a
 * Retrofit instance. The factory holds only the module and a Retrofit provider. Every get()
 * resolves Retrofit afresh, calls the module, and refuses a null result.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.tasks.IVideoUploadTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideVideoUploadTaskFactory implements Factory<IVideoUploadTask> {
  private final DataTasksModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideVideoUploadTaskFactory(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IVideoUploadTask get() {
    return provideInstance(module, retrofitProvider);
  }

  /**
   * Static, so a caller holding the module and the provider can obtain the task without an
   * instance of this factory. It resolves Retrofit and delegates to the proxy.
   */
  public static IVideoUploadTask provideInstance(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return proxyProvideVideoUploadTask(module, retrofitProvider.get());
  }

  public static DataTasksModule_ProvideVideoUploadTaskFactory create(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideVideoUploadTaskFactory(module, retrofitProvider);
  }

  public static IVideoUploadTask proxyProvideVideoUploadTask(DataTasksModule instance,
      Retrofit retrofit) {
    // Turns a null task from the module into a NullPointerException with the message below.
    return Preconditions.checkNotNull(instance.provideVideoUploadTask(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
