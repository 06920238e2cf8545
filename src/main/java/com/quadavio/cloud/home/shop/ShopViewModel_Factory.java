/*
 * Builds ShopViewModel objects from a shop repository and a wallet manager. create stores both
 * providers, and each get resolves them, repository first, and passes them to newInstance.
 */
package com.quadavio.cloud.home.shop;

import com.quadavio.cloud.core.di.IWalletManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShopViewModel_Factory implements Factory<ShopViewModel> {
  private final Provider<ShopRepository> repositoryProvider;

  private final Provider<IWalletManager> walletManagerProvider;

  private ShopViewModel_Factory(Provider<ShopRepository> repositoryProvider,
      Provider<IWalletManager> walletManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.walletManagerProvider = walletManagerProvider;
  }

  @Override
  public ShopViewModel get() {
    return newInstance(repositoryProvider.get(), walletManagerProvider.get());
  }

  public static ShopViewModel_Factory create(Provider<ShopRepository> repositoryProvider,
      Provider<IWalletManager> walletManagerProvider) {
    return new ShopViewModel_Factory(repositoryProvider, walletManagerProvider);
  }

  /**
   * Calls the constructor directly, with the arguments in the order get resolves them. Every call
   * yields a new view model, so its lifetime is left to whatever holds it.
   */
  public static ShopViewModel newInstance(ShopRepository repository,
      IWalletManager walletManager) {
    return new ShopViewModel(repository, walletManager);
  }
}
