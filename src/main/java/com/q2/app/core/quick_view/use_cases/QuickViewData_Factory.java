/*
 * Supplies QuickViewData instances for dependency injection: get() resolves the repository
 * provider on each call and passes the result to newInstance, so every call yields a new
 * QuickViewData.
 */
package com.q2.app.core.quick_view.use_cases;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QuickViewData_Factory implements Factory<QuickViewData> {
  private final Provider<QuickViewContract.Repository> repositoryProvider;

  public QuickViewData_Factory(Provider<QuickViewContract.Repository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static QuickViewData_Factory create(
      Provider<QuickViewContract.Repository> repositoryProvider) {
    return new QuickViewData_Factory(repositoryProvider);
  }

  /**
   * Direct construction path for callers that already hold a repository.
   */
  public static QuickViewData newInstance(QuickViewContract.Repository repository) {
    return new QuickViewData(repository);
  }

  @Override
  public QuickViewData get() {
    return newInstance(repositoryProvider.get());
  }
}
