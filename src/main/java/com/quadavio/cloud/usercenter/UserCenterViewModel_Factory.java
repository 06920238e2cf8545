/*
 * Supplies UserCenterViewModel instances from a provider of IVersionUpdateService. get() resolves
 * the provider and passes the result to newInstance, which calls the constructor, so each get()
 * creates a new view model.
 */
package com.quadavio.cloud.usercenter;

import com.quadavio.cloud.core.di.IVersionUpdateService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class UserCenterViewModel_Factory implements Factory<UserCenterViewModel> {
  private final Provider<IVersionUpdateService> versionUpdateServiceProvider;

  private UserCenterViewModel_Factory(
      Provider<IVersionUpdateService> versionUpdateServiceProvider) {
    this.versionUpdateServiceProvider = versionUpdateServiceProvider;
  }

  @Override
  public UserCenterViewModel get() {
    return newInstance(versionUpdateServiceProvider.get());
  }

  public static UserCenterViewModel_Factory create(
      Provider<IVersionUpdateService> versionUpdateServiceProvider) {
    return new UserCenterViewModel_Factory(versionUpdateServiceProvider);
  }

  /**
   * Lets a caller that already holds the update service build the view model without a provider.
   */
  public static UserCenterViewModel newInstance(IVersionUpdateService versionUpdateService) {
    return new UserCenterViewModel(versionUpdateService);
  }
}
