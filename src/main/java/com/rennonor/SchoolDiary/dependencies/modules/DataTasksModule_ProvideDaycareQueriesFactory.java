/*
 * Supplies DaycareQueries from DataTasksModule with no other inputs; get(), provideInstance and
 * proxyProvideDaycareQueries form a straight chain ending in the module call and a null check.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.datalayer.DaycareQueries;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataTasksModule_ProvideDaycareQueriesFactory implements Factory<DaycareQueries> {
  private final DataTasksModule module;

  public DataTasksModule_ProvideDaycareQueriesFactory(DataTasksModule module) {
    this.module = module;
  }

  @Override
  public DaycareQueries get() {
    return provideInstance(module);
  }

  public static DaycareQueries provideInstance(DataTasksModule module) {
    return proxyProvideDaycareQueries(module);
  }

  /**
   * Static counterpart of the constructor; the module reference is stored as given, and a null
   * module only fails later, when get() calls it.
   */
  public static DataTasksModule_ProvideDaycareQueriesFactory create(DataTasksModule module) {
    return new DataTasksModule_ProvideDaycareQueriesFactory(module);
  }

  public static DaycareQueries proxyProvideDaycareQueries(DataTasksModule instance) {
    return Preconditions.checkNotNull(instance.provideDaycareQueries(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
