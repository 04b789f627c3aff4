/*
 * Assembles the app's network client and data-task objects behind the DataTasksComponent
 * interface, using three modules passed in through Builder. build() checks the modules, and the
 * constructor runs initialize, which links a chain of providers. Gson and an OkHttpClient (made
 * from the AppRennonor that AppModule supplies) feed one Retrofit, which most task providers then
 * take, while query objects come straight from DataTasksModule. Most providers are wrapped in
 * DoubleCheck, so each value is built lazily on the first getter call and the same instance is
 * returned for the life of this component. A few getters build a fresh object on every call
 * instead.
 */
package com.rennonor.SchoolDiary.dependencies.components;

import com.google.gson.Gson;
import com.rennonor.SchoolDiary.AppRennonor;
import com.rennonor.SchoolDiary.MigrationTask;
import com.rennonor.SchoolDiary.MigrationTask_Factory;
import com.rennonor.SchoolDiary.datalayer.ContactQueries;
import com.rennonor.SchoolDiary.datalayer.DaycareQueries;
import com.rennonor.SchoolDiary.datalayer.MediaQueries;
import com.rennonor.SchoolDiary.datalayer.StoreQueries;
import com.rennonor.SchoolDiary.datalayer.WallQueries;
import com.rennonor.SchoolDiary.dependencies.modules.AppModule;
import com.rennonor.SchoolDiary.dependencies.modules.AppModule_ProvideAppModuleFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideAttendanceServiceTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideContactTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideDaycareQueriesFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideDaycareTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideDetailsTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideEcommerceStoreTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideExternalLinksTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideImmunizationsTaskKtFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideIncidenceReportQueriesFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideIncidenceReportingTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideMeasurementsTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideMediaQueriesFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideObservationsTaskKtFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvidePaymentGatewayFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvidePaymentHistoryTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideQuestionnairesTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideRouteAlertTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideStoreQueriesFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideTrackerTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideUserVariantsTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideVideoUploadTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideVirtualClassroomsTaskFactory;
import com.rennonor.SchoolDiary.dependencies.modules.DataTasksModule_ProvideWallQueriesFactory;
import com.rennonor.SchoolDiary.dependencies.modules.NetModule;
import com.rennonor.SchoolDiary.dependencies.modules.NetModule_ProvideGsonFactory;
import com.rennonor.SchoolDiary.dependencies.modules.NetModule_ProvideOkHttpClientFactory;
import com.rennonor.SchoolDiary.dependencies.modules.NetModule_ProvideRetrofitFactory;
import com.rennonor.SchoolDiary.tasks.ChildRouteAlert;
import com.rennonor.SchoolDiary.tasks.ChildrenServiceTask;
import com.rennonor.SchoolDiary.tasks.DaycareTask;
import com.rennonor.SchoolDiary.tasks.GGrowthTask;
import com.rennonor.SchoolDiary.tasks.IAttendanceServiceTask;
import com.rennonor.SchoolDiary.tasks.IContactTask;
import com.rennonor.SchoolDiary.tasks.IEcommerceStoreTask;
import com.rennonor.SchoolDiary.tasks.IExternalLinksTask;
import com.rennonor.SchoolDiary.tasks.IImmunizationTask;
import com.rennonor.SchoolDiary.tasks.IIncidentReportingTask;
import com.rennonor.SchoolDiary.tasks.IObservationsTaskKt;
import com.rennonor.SchoolDiary.tasks.IPaymentGatewayTask;
import com.rennonor.SchoolDiary.tasks.IPaymentHistoryTask;
import com.rennonor.SchoolDiary.tasks.IProfileDetailsTask;
import com.rennonor.SchoolDiary.tasks.IQuestionnairesTask;
import com.rennonor.SchoolDiary.tasks.ITrackerTask;
import com.rennonor.SchoolDiary.tasks.IVideoUploadTask;
import com.rennonor.SchoolDiary.tasks.IVirtualClassroomsTask;
import com.rennonor.SchoolDiary.tasks.LoginTask;
import com.rennonor.SchoolDiary.tasks.UserVariantsTask;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Each DataTasksComponent getter reads a provider field that is assigned only in initialize, so a
 * component obtained through Builder is the only kind on which the getters work.
 */
public final class DaggerDataTasksComponent implements DataTasksComponent {
  /**
   * Read only by the Retrofit provider, so its single Gson is created the first time Retrofit is.
   */
  private Provider<Gson> provideGsonProvider;

  /**
   * The one AppRennonor from AppModule, reused by the OkHttpClient, MigrationTask and
   * questionnaires providers and by getAttendanceServiceTask on every call.
   */
  private Provider<AppRennonor> provideAppModuleProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  /**
   * The shared Retrofit: nearly every task provider and all four uncached getters take it, so they
   * all run over the same Gson and OkHttpClient.
   */
  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<ITrackerTask> provideTrackerTaskProvider;

  private Provider<DaycareQueries> provideDaycareQueriesProvider;

  private Provider<MediaQueries> provideMediaQueriesProvider;

  private Provider<DaycareTask> provideDaycareTaskProvider;

  private Provider<IPaymentGatewayTask> providePaymentGatewayProvider;

  /**
   * Kept as a plain module reference, outside any provider, because getAttendanceServiceTask and
   * getUserVariantsTask call into the module directly on each request.
   */
  private DataTasksModule dataTasksModule;

  private Provider<StoreQueries> provideStoreQueriesProvider;

  private Provider<IEcommerceStoreTask> provideEcommerceStoreTaskProvider;

  private Provider<IObservationsTaskKt> provideObservationsTaskKtProvider;

  private Provider<IImmunizationTask> provideImmunizationsTaskKtProvider;

  private Provider<IExternalLinksTask> provideExternalLinksTaskProvider;

  private Provider<MigrationTask> migrationTaskProvider;

  private Provider<GGrowthTask> provideMeasurementsTaskProvider;

  private Provider<IVideoUploadTask> provideVideoUploadTaskProvider;

  private Provider<ChildRouteAlert> provideRouteAlertTaskProvider;

  private Provider<IQuestionnairesTask> provideQuestionnairesTaskProvider;

  /**
   * Holds the ContactQueries that both the incidence-reporting and contact task providers receive;
   * since it is cached, the two tasks see the same instance.
   */
  private Provider<ContactQueries> provideIncidenceReportQueriesProvider;

  private Provider<IIncidentReportingTask> provideIncidenceReportingTaskProvider;

  private Provider<IVirtualClassroomsTask> provideVirtualClassroomsTaskProvider;

  private Provider<IPaymentHistoryTask> providePaymentHistoryTaskProvider;

  private Provider<WallQueries> provideWallQueriesProvider;

  private Provider<IProfileDetailsTask> provideDetailsTaskProvider;

  private Provider<IContactTask> provideContactTaskProvider;

  /**
   * Private, so Builder.build(), after its module checks, is the only way to create a component.
   */
  private DaggerDataTasksComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point: appModule and netModule must be set on the returned builder before build()
   * succeeds.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assigns providers in dependency order: each factory is given references to providers assigned
   * above it, so moving a line above one it depends on would hand that factory a null provider. No
   * task, client or query object is made here. For example, a first getTrackerTask() builds Gson,
   * AppRennonor, OkHttpClient, Retrofit and then the tracker task, and a later getDaycareTask()
   * reuses that same Retrofit.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.provideGsonProvider = DoubleCheck.provider(NetModule_ProvideGsonFactory.create(builder.netModule));
    this.provideAppModuleProvider = DoubleCheck.provider(AppModule_ProvideAppModuleFactory.create(builder.appModule));
    // The client needs AppRennonor, so this line has to follow the AppModule provider.
    this.provideOkHttpClientProvider = DoubleCheck.provider(NetModule_ProvideOkHttpClientFactory.create(builder.netModule, provideAppModuleProvider));
    // Retrofit takes both the Gson and OkHttpClient providers, so it must come after both of them.
    this.provideRetrofitProvider = DoubleCheck.provider(NetModule_ProvideRetrofitFactory.create(builder.netModule, provideGsonProvider, provideOkHttpClientProvider));
    this.provideTrackerTaskProvider = DoubleCheck.provider(DataTasksModule_ProvideTrackerTaskFactory.create(builder.dataTasksModule, provideRetrofitProvider));
    this.provideDaycareQueriesProvider = DoubleCheck.provider(DataTasksModule_ProvideDaycareQueriesFactory.create(builder.dataTasksModule));
    this.provideMediaQueriesProvider = DoubleCheck.provider(DataTasksModule_ProvideMediaQueriesFactory.create(builder.dataTasksModule));
    // The daycare task takes three cached providers, so its daycare and media queries are the same
    // instances that getDaycareQueries and getMediaQueries return.
    this.provideDaycareTaskProvider = DoubleCheck.provider(DataTasksModule_ProvideDaycareTaskFactory.create(builder.dataTasksModule, provideDaycareQueriesProvider, provideMediaQueriesProvider, provideRetrofitProvider));
    this.providePaymentGatewayProvider = DoubleCheck.provider(DataTasksModule_ProvidePaymentGatewayFactory.create(builder.dataTasksModule, provideRetrofitProvider));
    // Saved for the uncached getters further down; no provider reads this field, so its position
    // among these lines does not matter.
    this.dataTasksModule = builder.dataTasksModule;
    this.provideStoreQueriesProvider = DoubleCheck.provider(DataTasksModule_ProvideStoreQueriesFactory.create(builder.dataTasksModule));
    // The store task shares its StoreQueries instance with getStoreQueries.
    this.provideEcommerceStoreTaskProvider = DoubleCheck.provider(DataTasksModule_ProvideEcommerceStoreTaskFactory.create(builder.dataTasksModule, provideStoreQueriesProvider, provideRetrofitProvider));
    this.provideObservationsTaskKtProvider = DoubleCheck.provider(DataTasksModule_ProvideObservationsTaskKtFactory.create(builder.dataTasksModule, provideRetrofitProvider));
    this.provideImmunizationsTaskKtProvider = DoubleCheck.provider(DataTasksModule_ProvideImmunizationsTaskKtFactory.create(builder.dataTasksModule, provideRetrofitProvider));
    this.provideExternalLinksTaskProvider = DoubleCheck.provider(DataTasksModule_ProvideExternalLinksTaskFactory.create(builder.dataTasksModule, provideRetrofitProvider));
    // Comes from MigrationTask_Factory rather than DataTasksModule and needs only the AppRennonor
    // provider.
    this.migrationTaskProvider = DoubleCheck.provider(MigrationTask_Factory.create(provideAppModuleProvider));
    this.provideMeasurementsTaskProvider = DoubleCheck.provider(DataTasksModule_ProvideMeasurementsTaskFactory.create(builder.dataTasksModule, provideRetrofitProvider));
    this.provideVideoUploadTaskProvider = DoubleCheck.provider(DataTasksModule_ProvideVideoUploadTaskFactory.create(builder.dataTasksModule, provideRetrofitProvider));
    this.provideRouteAlertTaskProvider = DoubleCheck.provider(DataTasksModule_ProvideRouteAlertTaskFactory.create(builder.dataTasksModule, provideRetrofitProvider));
    // The only provider in this method that takes AppRennonor alongside Retrofit.
    this.provideQuestionnairesTaskProvider = DoubleCheck.provider(DataTasksModule_ProvideQuestionnairesTaskFactory.create(builder.dataTasksModule, provideAppModuleProvider, provideRetrofitProvider));
    this.provideIncidenceReportQueriesProvider = DoubleCheck.provider(DataTasksModule_ProvideIncidenceReportQueriesFactory.create(builder.dataTasksModule));
    // Must follow the ContactQueries provider assigned just above, which it takes as input.
    this.provideIncidenceReportingTaskProvider = DoubleCheck.provider(DataTasksModule_ProvideIncidenceReportingTaskFactory.create(builder.dataTasksModule, provideIncidenceReportQueriesProvider, provideRetrofitProvider));
    this.provideVirtualClassroomsTaskProvider = DoubleCheck.provider(DataTasksModule_ProvideVirtualClassroomsTaskFactory.create(builder.dataTasksModule, provideRetrofitProvider));
    this.providePaymentHistoryTaskProvider = DoubleCheck.provider(DataTasksModule_ProvidePaymentHistoryTaskFactory.create(builder.dataTasksModule, provideRetrofitProvider));
    this.provideWallQueriesProvider = DoubleCheck.provider(DataTasksModule_ProvideWallQueriesFactory.create(builder.dataTasksModule));
    // The details task is given WallQueries but no Retrofit provider.
    this.provideDetailsTaskProvider = DoubleCheck.provider(DataTasksModule_ProvideDetailsTaskFactory.create(builder.dataTasksModule, provideWallQueriesProvider));
    // Reuses the ContactQueries provider from the incidence line, so both tasks share one
    // ContactQueries.
    this.provideContactTaskProvider = DoubleCheck.provider(DataTasksModule_ProvideContactTaskFactory.create(builder.dataTasksModule, provideIncidenceReportQueriesProvider));
  }

  /**
   * Every call on this component returns the same tracker; the first call also triggers the Gson,
   * client and Retrofit chain.
   */
  @Override
  public ITrackerTask getTrackerTask() {
    return provideTrackerTaskProvider.get();
  }

  @Override
  public DaycareTask getDaycareTask() {
    return provideDaycareTaskProvider.get();
  }

  @Override
  public DaycareQueries getDaycareQueries() {
    return provideDaycareQueriesProvider.get();
  }

  @Override
  public MediaQueries getMediaQueries() {
    return provideMediaQueriesProvider.get();
  }

  @Override
  public IPaymentGatewayTask getPaymentGatewayTask() {
    return providePaymentGatewayProvider.get();
  }

  /**
   * Not cached here: each call runs the module's attendance method again with the cached
   * AppRennonor and Retrofit, so whether callers get distinct objects depends on that module
   * method.
   */
  @Override
  public IAttendanceServiceTask getAttendanceServiceTask() {
    return DataTasksModule_ProvideAttendanceServiceTaskFactory.proxyProvideAttendanceServiceTask(dataTasksModule, provideAppModuleProvider.get(), provideRetrofitProvider.get());
  }

  @Override
  public IEcommerceStoreTask getEcommerceStoreTask() {
    return provideEcommerceStoreTaskProvider.get();
  }

  @Override
  public StoreQueries getStoreQueries() {
    return provideStoreQueriesProvider.get();
  }

  @Override
  public IObservationsTaskKt getObservationsTaskKt() {
    return provideObservationsTaskKtProvider.get();
  }

  @Override
  public IImmunizationTask getImmunizationTask() {
    return provideImmunizationsTaskKtProvider.get();
  }

  @Override
  public IExternalLinksTask getExternalLinksTask() {
    return provideExternalLinksTaskProvider.get();
  }

  /**
   * Like getAttendanceServiceTask, this calls the module on every request and passes only the
   * cached Retrofit.
   */
  @Override
  public UserVariantsTask getUserVariantsTask() {
    return DataTasksModule_ProvideUserVariantsTaskFactory.proxyProvideUserVariantsTask(dataTasksModule, provideRetrofitProvider.get());
  }

  /**
   * Builds a new LoginTask on every call; all of them share the one cached Retrofit.
   */
  @Override
  public LoginTask getLoginTask() {
    return new LoginTask(provideRetrofitProvider.get());
  }

  /**
   * Cached, so one MigrationTask exists per component no matter how often this is called.
   */
  @Override
  public MigrationTask getMigrationTask() {
    return migrationTaskProvider.get();
  }

  @Override
  public GGrowthTask getGrowthTask() {
    return provideMeasurementsTaskProvider.get();
  }

  @Override
  public IVideoUploadTask getVideoUploadTask() {
    return provideVideoUploadTaskProvider.get();
  }

  /**
   * Builds a new ChildrenServiceTask on each call, all over the shared Retrofit.
   */
  @Override
  public ChildrenServiceTask getChildrenServiceTask() {
    return new ChildrenServiceTask(provideRetrofitProvider.get());
  }

  @Override
  public ChildRouteAlert getChildRouteServiceTask() {
    return provideRouteAlertTaskProvider.get();
  }

  @Override
  public IQuestionnairesTask getQuestionnairesTask() {
    return provideQuestionnairesTaskProvider.get();
  }

  @Override
  public IIncidentReportingTask getIncidenceReportingTask() {
    return provideIncidenceReportingTaskProvider.get();
  }

  @Override
  public IVirtualClassroomsTask getVirtualClassroomsTask() {
    return provideVirtualClassroomsTaskProvider.get();
  }

  @Override
  public IPaymentHistoryTask getPaymentHistoryTask() {
    return providePaymentHistoryTaskProvider.get();
  }

  @Override
  public IProfileDetailsTask getProfileDetailsTask() {
    return provideDetailsTaskProvider.get();
  }

  @Override
  public IContactTask getContactTask() {
    return provideContactTaskProvider.get();
  }

  /**
   * Collects the three modules; setters can be called in any order and more than once, and the
   * last value wins.
   */
  public static final class Builder {
    private NetModule netModule;

    /**
     * Required: build() fails if no AppModule has been set.
     */
    private AppModule appModule;

    private DataTasksModule dataTasksModule;

    private Builder() {
    }

    /**
     * DataTasksModule is optional and defaults to a no-argument instance, while a missing
     * NetModule or AppModule throws IllegalStateException naming that module class.
     */
    public DataTasksComponent build() {
      // The default is assigned before the other checks, so it stays on the builder even if
      // build() then throws.
      if (dataTasksModule == null) {
        this.dataTasksModule = new DataTasksModule();
      }
      if (netModule == null) {
        throw new IllegalStateException(NetModule.class.getCanonicalName() + " must be set");
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Calling build() again makes a separate component with its own cached Retrofit and tasks,
      // though it holds the same module objects.
      return new DaggerDataTasksComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Preconditions.checkNotNull throws NullPointerException, so a null module fails here rather
      // than in build().
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }

    /**
     * Optional override that supplies a prepared module in place of the default one build() would
     * create.
     */
    public Builder dataTasksModule(DataTasksModule dataTasksModule) {
      this.dataTasksModule = Preconditions.checkNotNull(dataTasksModule);
      return this;
    }
  }
}
