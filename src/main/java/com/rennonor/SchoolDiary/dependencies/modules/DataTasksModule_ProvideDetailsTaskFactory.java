/*
 * Supplies an IProfileDetailsTask that DataTasksModule builds from WallQueries. get() passes the
 * module and the WallQueries provider to provideInstance, which resolves the provider and calls
 * proxyProvideDetailsTask; that method invokes provideDetailsTask on the module and throws if it
 * yields null.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.datalayer.WallQueries;
import com.rennonor.SchoolDiary.tasks.IProfileDetailsTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataTasksModule_ProvideDetailsTaskFactory implements Factory<IProfileDetailsTask> {
  private final DataTasksModule module;

  private final Provider<WallQueries> wallQueriesProvider;

  public DataTasksModule_ProvideDetailsTaskFactory(DataTasksModule module,
      Provider<WallQueries> wallQueriesProvider) {
    this.module = module;
    this.wallQueriesProvider = wallQueriesProvider;
  }

  @Override
  public IProfileDetailsTask get() {
    return provideInstance(module, wallQueriesProvider);
  }

  public static IProfileDetailsTask provideInstance(DataTasksModule module,
      Provider<WallQueries> wallQueriesProvider) {
    // The WallQueries provider is resolved on every call, so whether the same WallQueries object
    // is reused depends on that provider, not on this factory.
    return proxyProvideDetailsTask(module, wallQueriesProvider.get());
  }

  public static DataTasksModule_ProvideDetailsTaskFactory create(DataTasksModule module,
      Provider<WallQueries> wallQueriesProvider) {
    return new DataTasksModule_ProvideDetailsTaskFactory(module, wallQueriesProvider);
  }

  public static IProfileDetailsTask proxyProvideDetailsTask(DataTasksModule instance,
      WallQueries wallQueries) {
    return Preconditions.checkNotNull(instance.provideDetailsTask(wallQueries), "Cannot return null from a non-@Nullable @Provides method");
  }
}
