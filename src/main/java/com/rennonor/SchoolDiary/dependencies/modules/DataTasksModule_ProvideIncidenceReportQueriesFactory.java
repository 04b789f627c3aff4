/*
 * Supplies a ContactQueries object from DataTasksModule.provideIncidenceReportQueries, with no
 * inputs besides the module. get() runs through provideInstance to
 * proxyProvideIncidenceReportQueries, which calls the module and throws a NullPointerException if
 * it returns null.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.datalayer.ContactQueries;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Its product type is ContactQueries, the same type
 * DataTasksModule_ProvideIncidenceReportingTaskFactory asks for through its
 * incidentQueriesProvider.
 */
public final class DataTasksModule_ProvideIncidenceReportQueriesFactory implements Factory<ContactQueries> {
  private final DataTasksModule module;

  public DataTasksModule_ProvideIncidenceReportQueriesFactory(DataTasksModule module) {
    this.module = module;
  }

  @Override
  public ContactQueries get() {
    return provideInstance(module);
  }

  public static ContactQueries provideInstance(DataTasksModule module) {
    return proxyProvideIncidenceReportQueries(module);
  }

  public static DataTasksModule_ProvideIncidenceReportQueriesFactory create(
      DataTasksModule module) {
    return new DataTasksModule_ProvideIncidenceReportQueriesFactory(module);
  }

  public static ContactQueries proxyProvideIncidenceReportQueries(DataTasksModule instance) {
    return Preconditions.checkNotNull(instance.provideIncidenceReportQueries(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
