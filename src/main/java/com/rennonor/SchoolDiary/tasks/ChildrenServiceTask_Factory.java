/*
 * Dagger factory that builds ChildrenServiceTask from a Retrofit instance. get() pulls a Retrofit
 * from the provider on every call and constructs a new task each time, so this class caches
 * nothing. create wraps a provider, while newChildrenServiceTask builds a task directly from a
 * supplied Retrofit.
 */
package com.rennonor.SchoolDiary.tasks;

import dagger.internal.Factory;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class ChildrenServiceTask_Factory implements Factory<ChildrenServiceTask> {
  private final Provider<Retrofit> retrofitProvider;

  public ChildrenServiceTask_Factory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ChildrenServiceTask get() {
    return provideInstance(retrofitProvider);
  }

  public static ChildrenServiceTask provideInstance(Provider<Retrofit> retrofitProvider) {
    return new ChildrenServiceTask(retrofitProvider.get());
  }

  public static ChildrenServiceTask_Factory create(Provider<Retrofit> retrofitProvider) {
    return new ChildrenServiceTask_Factory(retrofitProvider);
  }

  public static ChildrenServiceTask newChildrenServiceTask(Retrofit retrofit) {
    return new ChildrenServiceTask(retrofit);
  }
}
