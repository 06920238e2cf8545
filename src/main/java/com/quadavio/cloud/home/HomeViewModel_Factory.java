/*
 * Builds HomeViewModel from a wallet manager and a version update service. get() takes both from
 * their providers and constructs a new view model on each call, and newInstance does the
 * construction for callers that already hold both objects.
 */
package com.quadavio.cloud.home;

import com.quadavio.cloud.core.di.IVersionUpdateService;
import com.quadavio.cloud.core.di.IWalletManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<IWalletManager> walletManagerProvider;

  private final Provider<IVersionUpdateService> versionUpdateServiceProvider;

  private HomeViewModel_Factory(Provider<IWalletManager> walletManagerProvider,
      Provider<IVersionUpdateService> versionUpdateServiceProvider) {
    this.walletManagerProvider = walletManagerProvider;
    this.versionUpdateServiceProvider = versionUpdateServiceProvider;
  }

  @Override
  public HomeViewModel get() {
    // The wallet manager is resolved eagerly as a plain instance, unlike EventLogService_Factory,
    // which wraps it in a Lazy.
    return newInstance(walletManagerProvider.get(), versionUpdateServiceProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<IWalletManager> walletManagerProvider,
      Provider<IVersionUpdateService> versionUpdateServiceProvider) {
    return new HomeViewModel_Factory(walletManagerProvider, versionUpdateServiceProvider);
  }

  public static HomeViewModel newInstance(IWalletManager walletManager,
      IVersionUpdateService versionUpdateService) {
    return new HomeViewModel(walletManager, versionUpdateService);
  }
}
