/*
 * Obtains StoreQueries from DataTasksModule.provideStoreQueries, which takes no arguments, so this
 * factory needs only the module and no providers. Every get() calls the module again and fails
 * with NullPointerException if the module returns null.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.datalayer.StoreQueries;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataTasksModule_ProvideStoreQueriesFactory implements Factory<StoreQueries> {
  private final DataTasksModule module;

  public DataTasksModule_ProvideStoreQueriesFactory(DataTasksModule module) {
    this.module = module;
  }

  @Override
  public StoreQueries get() {
    return provideInstance(module);
  }

  public static StoreQueries provideInstance(DataTasksModule module) {
    return proxyProvideStoreQueries(module);
  }

  public static DataTasksModule_ProvideStoreQueriesFactory create(DataTasksModule module) {
    return new DataTasksModule_ProvideStoreQueriesFactory(module);
  }

  /**
   * Whether repeated calls return the same object is decided entirely by the module method.
   */
  public static StoreQueries proxyProvideStoreQueries(DataTasksModule instance) {
    return Preconditions.checkNotNull(instance.provideStoreQueries(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
