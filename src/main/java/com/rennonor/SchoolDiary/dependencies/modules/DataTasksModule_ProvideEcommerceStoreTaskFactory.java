/*
 * Supplies an IEcommerceStoreTask that DataTasksModule builds from StoreQueries and Retrofit.
 * get() forwards the module and both providers to provideInstance, which resolves them and calls
 * proxyProvideEcommerceStoreTask for the module call and null check. No instance is kept in this
 * class, so each get() yields whatever the module returns on that call.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.datalayer.StoreQueries;
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideEcommerceStoreTaskFactory implements Factory<IEcommerceStoreTask> {
  private final DataTasksModule module;

  private final Provider<StoreQueries> storeQueriesProvider;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideEcommerceStoreTaskFactory(DataTasksModule module,
      Provider<StoreQueries> storeQueriesProvider, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.storeQueriesProvider = storeQueriesProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IEcommerceStoreTask get() {
    return provideInstance(module, storeQueriesProvider, retrofitProvider);
  }

  public static IEcommerceStoreTask provideInstance(DataTasksModule module,
      Provider<StoreQueries> storeQueriesProvider, Provider<Retrofit> retrofitProvider) {
    // StoreQueries is resolved before Retrofit since arguments are evaluated left to right; an
    // exception from either provider propagates out of get() before the module is reached.
    return proxyProvideEcommerceStoreTask(module, storeQueriesProvider.get(), retrofitProvider.get());
  }

  public static DataTasksModule_ProvideEcommerceStoreTaskFactory create(DataTasksModule module,
      Provider<StoreQueries> storeQueriesProvider, Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideEcommerceStoreTaskFactory(module, storeQueriesProvider, retrofitProvider);
  }

  public static IEcommerceStoreTask proxyProvideEcommerceStoreTask(DataTasksModule instance,
      StoreQueries storeQueries, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideEcommerceStoreTask(storeQueries, retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
