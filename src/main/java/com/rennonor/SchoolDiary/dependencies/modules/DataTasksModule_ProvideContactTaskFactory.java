/*
 * Supplies an IContactTask that DataTasksModule builds from a ContactQueries object. get() passes
 * the module and the queries provider to provideInstance, which resolves the provider once per
 * call and hands the result to proxyProvideContactTask for the module call and null check.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.datalayer.ContactQueries;
import com.rennonor.SchoolDiary.tasks.IContactTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DataTasksModule_ProvideContactTaskFactory implements Factory<IContactTask> {
  private final DataTasksModule module;

  private final Provider<ContactQueries> contactQueriesProvider;

  public DataTasksModule_ProvideContactTaskFactory(DataTasksModule module,
      Provider<ContactQueries> contactQueriesProvider) {
    this.module = module;
    this.contactQueriesProvider = contactQueriesProvider;
  }

  @Override
  public IContactTask get() {
    return provideInstance(module, contactQueriesProvider);
  }

  public static IContactTask provideInstance(DataTasksModule module,
      Provider<ContactQueries> contactQueriesProvider) {
    return proxyProvideContactTask(module, contactQueriesProvider.get());
  }

  public static DataTasksModule_ProvideContactTaskFactory create(DataTasksModule module,
      Provider<ContactQueries> contactQueriesProvider) {
    return new DataTasksModule_ProvideContactTaskFactory(module, contactQueriesProvider);
  }

  public static IContactTask proxyProvideContactTask(DataTasksModule instance,
      ContactQueries contactQueries) {
    // Preconditions.checkNotNull throws a NullPointerException with this message when the module
    // returns null, so callers of get() never receive null.
    return Preconditions.checkNotNull(instance.provideContactTask(contactQueries), "Cannot return null from a non-@Nullable @Provides method");
  }
}
