/*
 * Dagger factory that builds MigrationTask from an AppRennonor supplied by a Provider. get() and
 * provideInstance ask the provider on every call, so each call yields a new MigrationTask; create
 * wraps a provider, and newMigrationTask takes the instance directly.
 */
package com.rennonor.SchoolDiary;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MigrationTask_Factory implements Factory<MigrationTask> {
  private final Provider<AppRennonor> appRennonorProvider;

  public MigrationTask_Factory(Provider<AppRennonor> appRennonorProvider) {
    this.appRennonorProvider = appRennonorProvider;
  }

  @Override
  public MigrationTask get() {
    return provideInstance(appRennonorProvider);
  }

  public static MigrationTask provideInstance(Provider<AppRennonor> appRennonorProvider) {
    return new MigrationTask(appRennonorProvider.get());
  }

  public static MigrationTask_Factory create(Provider<AppRennonor> appRennonorProvider) {
    return new MigrationTask_Factory(appRennonorProvider);
  }

  public static MigrationTask newMigrationTask(AppRennonor appRennonor) {
    return new MigrationTask(appRennonor);
  }
}
