/*
 * Supplies MediaQueries from DataTasksModule with no other inputs; get() passes through
 * provideInstance to proxyProvideMediaQueries, which calls the module and throws a
 * NullPointerException if it returns null.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.datalayer.MediaQueries;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataTasksModule_ProvideMediaQueriesFactory implements Factory<MediaQueries> {
  /**
   * Module whose provideMediaQueries() is invoked on each get(); this class keeps no reference to
   * any returned MediaQueries.
   */
  private final DataTasksModule module;

  public DataTasksModule_ProvideMediaQueriesFactory(DataTasksModule module) {
    this.module = module;
  }

  @Override
  public MediaQueries get() {
    return provideInstance(module);
  }

  public static MediaQueries provideInstance(DataTasksModule module) {
    return proxyProvideMediaQueries(module);
  }

  public static DataTasksModule_ProvideMediaQueriesFactory create(DataTasksModule module) {
    return new DataTasksModule_ProvideMediaQueriesFactory(module);
  }

  public static MediaQueries proxyProvideMediaQueries(DataTasksModule instance) {
    return Preconditions.checkNotNull(instance.provideMediaQueries(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
