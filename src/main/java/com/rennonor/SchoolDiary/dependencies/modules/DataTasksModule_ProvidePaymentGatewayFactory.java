/*
 * Supplies an IPaymentGatewayTask that DataTasksModule.providePaymentGateway builds from a
 * Retrofit instance. get() passes the module and provider to provideInstance, which resolves the
 * provider and calls proxyProvidePaymentGateway to invoke the module and reject a null result.
 */
package com.rennonor.SchoolDiary.dependencies.modules;

import com.rennonor.SchoolDiary.tasks.IPaymentGatewayTask;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class DataTasksModule_ProvidePaymentGatewayFactory implements Factory<IPaymentGatewayTask> {
  private final DataTasksModule module;

  private final Provider<Retrofit> retrofitProvider;

  public DataTasksModule_ProvidePaymentGatewayFactory(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IPaymentGatewayTask get() {
    return provideInstance(module, retrofitProvider);
  }

  public static IPaymentGatewayTask provideInstance(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return proxyProvidePaymentGateway(module, retrofitProvider.get());
  }

  public static DataTasksModule_ProvidePaymentGatewayFactory create(DataTasksModule module,
      Provider<Retrofit> retrofitProvider) {
    return new DataTasksModule_ProvidePaymentGatewayFactory(module, retrofitProvider);
  }

  public static IPaymentGatewayTask proxyProvidePaymentGateway(DataTasksModule instance,
      Retrofit retrofit) {
    // checkNotNull returns the module's result unchanged when it is non-null and otherwise throws
    // a NullPointerException carrying this message, so get() yields a task or an exception, never
    // null.
    return Preconditions.checkNotNull(instance.providePaymentGateway(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
