/*
 * Builds ShopPaymentFlow objects from six providers: shop repository, wallet manager, server
 * message manager, event log service, trace helper and purchase notifier. create stores the
 * providers unresolved, and get resolves each one in constructor order and hands the values to
 * newInstance, which calls the constructor directly. The repository and trace-helper types also
 * feed ShopHelper. The two share instances only if those bindings are scoped.
 */
package com.quadavio.cloud.home.shop;

import com.quadavio.cloud.cloudgame.message.ServerMessageManager;
import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.IWalletManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ShopPaymentFlow_Factory implements Factory<ShopPaymentFlow> {
  private final Provider<ShopRepository> repositoryProvider;

  private final Provider<IWalletManager> walletManagerProvider;

  private final Provider<ServerMessageManager> serverMessageManagerProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private final Provider<ShopTraceHelper> traceHelperProvider;

  private final Provider<ShopPurchaseNotifier> purchaseNotifierProvider;

  private ShopPaymentFlow_Factory(Provider<ShopRepository> repositoryProvider,
      Provider<IWalletManager> walletManagerProvider,
      Provider<ServerMessageManager> serverMessageManagerProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<ShopTraceHelper> traceHelperProvider,
      Provider<ShopPurchaseNotifier> purchaseNotifierProvider) {
    this.repositoryProvider = repositoryProvider;
    this.walletManagerProvider = walletManagerProvider;
    this.serverMessageManagerProvider = serverMessageManagerProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
    this.traceHelperProvider = traceHelperProvider;
    this.purchaseNotifierProvider = purchaseNotifierProvider;
  }

  @Override
  public ShopPaymentFlow get() {
    // If any provider throws, no payment flow is constructed. The providers earlier in the list
    // have already been asked, so any side effects of building their values remain.
    return newInstance(repositoryProvider.get(), walletManagerProvider.get(), serverMessageManagerProvider.get(), eventLogServiceProvider.get(), traceHelperProvider.get(), purchaseNotifierProvider.get());
  }

  public static ShopPaymentFlow_Factory create(Provider<ShopRepository> repositoryProvider,
      Provider<IWalletManager> walletManagerProvider,
      Provider<ServerMessageManager> serverMessageManagerProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<ShopTraceHelper> traceHelperProvider,
      Provider<ShopPurchaseNotifier> purchaseNotifierProvider) {
    return new ShopPaymentFlow_Factory(repositoryProvider, walletManagerProvider, serverMessageManagerProvider, eventLogServiceProvider, traceHelperProvider, purchaseNotifierProvider);
  }

  /**
   * Can be called with dependencies that are already built, bypassing the providers. The argument
   * order must match the ShopPaymentFlow constructor, and the six distinct types make a mismatch a
   * compile error.
   */
  public static ShopPaymentFlow newInstance(ShopRepository repository,
      IWalletManager walletManager, ServerMessageManager serverMessageManager,
      IEventLogService eventLogService, ShopTraceHelper traceHelper,
      ShopPurchaseNotifier purchaseNotifier) {
    return new ShopPaymentFlow(repository, walletManager, serverMessageManager, eventLogService, traceHelper, purchaseNotifier);
  }
}
