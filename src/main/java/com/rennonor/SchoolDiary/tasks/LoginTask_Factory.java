/*
 * Dagger factory for LoginTask. get() asks the Retrofit provider for an instance and builds a new
 * LoginTask on every call. The static create and newLoginTask methods give a provider-based path
 * and a direct path respectively.
 */
package com.rennonor.SchoolDiary.tasks;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class LoginTask_Factory implements Factory<LoginTask> {
  private final Provider<Retrofit> retrofitProvider;

  public LoginTask_Factory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LoginTask get() {
    return provideInstance(retrofitProvider);
  }

  public static LoginTask provideInstance(Provider<Retrofit> retrofitProvider) {
    return new LoginTask(retrofitProvider.get());
  }

  public static LoginTask_Factory create(Provider<Retrofit> retrofitProvider) {
    return new LoginTask_Factory(retrofitProvider);
  }

  public static LoginTask newLoginTask(Retrofit retrofit) {
    return new LoginTask(retrofit);
  }
}
