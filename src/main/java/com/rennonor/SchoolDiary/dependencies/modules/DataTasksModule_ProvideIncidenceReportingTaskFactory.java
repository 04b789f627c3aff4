/*
 * Supplies an IIncidentReportingTask that DataTasksModule builds from a ContactQueries object and
 * a Retrofit instance. get() passes the module and both providers to provideInstance, which
 * resolves them and calls proxyProvideIncidenceReportingTask; that method invokes the module and
 * rejects a null result. Nothing is cached here, so each get() resolves both providers again.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.datalayer.ContactQueries;
import com.rennonor.SchoolDiary.tasks.IIncidentReportingTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvideIncidenceReportingTaskFactory implements Factory<IIncidentReportingTask> {
  private final DataTasksModule module;

  /**
   * Supplies the ContactQueries passed to the module as its first argument.
   */
  private final Provider<ContactQueries> incidentQueriesProvider;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvideIncidenceReportingTaskFactory(DataTasksModule module,
      Provider<ContactQueries> incidentQueriesProvider, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.incidentQueriesProvider = incidentQueriesProvider;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IIncidentReportingTask get() {
    return provideInstance(module, incidentQueriesProvider, retrofitProvider);
  }

  public static IIncidentReportingTask provideInstance(DataTasksModule module,
      Provider<ContactQueries> incidentQueriesProvider, Provider<Retrofit> retrofitProvider) {
    // The queries provider is resolved before the Retrofit provider, as arguments are evaluated
    // left to right; if either throws, the module is not called.
    return proxyProvideIncidenceReportingTask(module, incidentQueriesProvider.get(), retrofitProvider.get());
  }

  public static DataTasksModule_ProvideIncidenceReportingTaskFactory create(DataTasksModule module,
      Provider<ContactQueries> incidentQueriesProvider, Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvideIncidenceReportingTaskFactory(module, incidentQueriesProvider, retrofitProvider);
  }

  public static IIncidentReportingTask proxyProvideIncidenceReportingTask(DataTasksModule instance,
      ContactQueries queries, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideIncidenceReportingTask(queries, retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
