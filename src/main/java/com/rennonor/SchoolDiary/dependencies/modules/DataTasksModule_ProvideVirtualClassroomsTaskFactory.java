/*
 * Returns an IVirtualClassroomsTask built by DataTasksModule.provideVirtualClassroomsTask from a
 * Retrofit instance. get(), provideInstance and proxyProvideVirtualClassroomsTask form a chain.
 * Only provideInstance touches the provider, and only the proxy touches the module, so a caller
 * can enter at whichever level matches the dependencies it already has.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.tasks.IVirtualClassroomsTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideVirtualClassroomsTaskFactory implements Factory<IVirtualClassroomsTask> {
  private final DataTasksModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideVirtualClassroomsTaskFactory(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IVirtualClassroomsTask get() {
    return provideInstance(module, retrofitProvider);
  }

  public static IVirtualClassroomsTask provideInstance(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return proxyProvideVirtualClassroomsTask(module, retrofitProvider.get());
  }

  public static DataTasksModule_ProvideVirtualClassroomsTaskFactory create(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideVirtualClassroomsTaskFactory(module, retrofitProvider);
  }

  public static IVirtualClassroomsTask proxyProvideVirtualClassroomsTask(DataTasksModule instance,
      Retrofit retrofit) {
    // If the module yields null, a NullPointerException with this message is thrown instead of
    // returning it.
    return Preconditions.checkNotNull(instance.provideVirtualClassroomsTask(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
