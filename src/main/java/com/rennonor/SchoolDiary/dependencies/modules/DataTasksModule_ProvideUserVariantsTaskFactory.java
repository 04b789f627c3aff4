/*
 * Produces a UserVariantsTask from DataTasksModule.provideUserVariantsTask, using a Retrofit
 * instance taken from its provider at call time. Each get() repeats the lookup and the module
 * call. The result must be non-null, or a NullPointerException is thrown.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.tasks.UserVariantsTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideUserVariantsTaskFactory implements Factory<UserVariantsTask> {
  private final DataTasksModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideUserVariantsTaskFactory(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UserVariantsTask get() {
    return provideInstance(module, retrofitProvider);
  }

  public static UserVariantsTask provideInstance(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return proxyProvideUserVariantsTask(module, retrofitProvider.get());
  }

  /**
   * Static counterpart of the constructor. Both store the module and the provider as given,
   * without null checks, so a null module only fails when get() runs.
   */
  public static DataTasksModule_ProvideUserVariantsTaskFactory create(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideUserVariantsTaskFactory(module, retrofitProvider);
  }

  public static UserVariantsTask proxyProvideUserVariantsTask(DataTasksModule instance,
      Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideUserVariantsTask(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
