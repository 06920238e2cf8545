/*
 * Fills a ShopFragment's four service fields (wallet manager, shop helper, game service and event
 * log service) from providers kept by create. Each injectMembers call resolves every provider once
 * and assigns the results through the matching static setter, in that fixed order.
 */
package com.quadavio.cloud.home.shop;

import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.IGameService;
import com.quadavio.cloud.core.di.IWalletManager;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class ShopFragment_MembersInjector implements MembersInjector<ShopFragment> {
  private final Provider<IWalletManager> walletManagerProvider;

  private final Provider<ShopHelper> shopHelperProvider;

  private final Provider<IGameService> gameServiceProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private ShopFragment_MembersInjector(Provider<IWalletManager> walletManagerProvider,
      Provider<ShopHelper> shopHelperProvider, Provider<IGameService> gameServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider) {
    this.walletManagerProvider = walletManagerProvider;
    this.shopHelperProvider = shopHelperProvider;
    this.gameServiceProvider = gameServiceProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
  }

  @Override
  public void injectMembers(ShopFragment instance) {
    // The order matters only on failure. If a later provider throws, the fields assigned before it
    // stay set, and the remaining ones keep whatever values they already held.
    injectWalletManager(instance, walletManagerProvider.get());
    injectShopHelper(instance, shopHelperProvider.get());
    injectGameService(instance, gameServiceProvider.get());
    injectEventLogService(instance, eventLogServiceProvider.get());
  }

  public static MembersInjector<ShopFragment> create(
      Provider<IWalletManager> walletManagerProvider, Provider<ShopHelper> shopHelperProvider,
      Provider<IGameService> gameServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider) {
    return new ShopFragment_MembersInjector(walletManagerProvider, shopHelperProvider, gameServiceProvider, eventLogServiceProvider);
  }

  /**
   * The static setters assign a given value without touching any provider, so each field can be
   * set on its own. Because they write the fields directly from another class, those fields cannot
   * be private.
   */
  public static void injectWalletManager(ShopFragment instance, IWalletManager walletManager) {
    instance.walletManager = walletManager;
  }

  public static void injectShopHelper(ShopFragment instance, ShopHelper shopHelper) {
    instance.shopHelper = shopHelper;
  }

  public static void injectGameService(ShopFragment instance, IGameService gameService) {
    instance.gameService = gameService;
  }

  public static void injectEventLogService(ShopFragment instance,
      IEventLogService eventLogService) {
    instance.eventLogService = eventLogService;
  }
}
