/*
 * Hands out WallQueries from the argument-free DataTasksModule.provideWallQueries, so only the
 * module is stored. Each get() invokes the module method again, and a null return is rejected with
 * a NullPointerException.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.datalayer.WallQueries;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataTasksModule_ProvideWallQueriesFactory implements Factory<WallQueries> {
  /**
   * Not checked for null here, so a null module surfaces as a NullPointerException on the first
   * get().
   */
  private final DataTasksModule module;

  public DataTasksModule_ProvideWallQueriesFactory(DataTasksModule module) {
    this.module = module;
  }

  @Override
  public WallQueries get() {
    return provideInstance(module);
  }

  public static WallQueries provideInstance(DataTasksModule module) {
    return proxyProvideWallQueries(module);
  }

  public static DataTasksModule_ProvideWallQueriesFactory create(DataTasksModule module) {
    return new DataTasksModule_ProvideWallQueriesFactory(module);
  }

  public static WallQueries proxyProvideWallQueries(DataTasksModule instance) {
    return Preconditions.checkNotNull(instance.provideWallQueries(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
