/*
 * Builds EnterGameViewModel instances for Dagger from nine providers. create stores the providers,
 * and get() resolves each one and passes the results to newInstance, which calls the ViewModel
 * constructor. newInstance is static, so code that already holds the dependencies can build the
 * ViewModel without going through providers.
 */
package com.quadavio.cloud.home.enter;

import com.quadavio.cloud.core.data.ServerRepository;
import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.IHomeService;
import com.quadavio.cloud.core.di.ILoginService;
import com.quadavio.cloud.core.di.IWalletManager;
import com.quadavio.cloud.core.di.IWebViewService;
import com.quadavio.cloud.home.banner.BannerService;
import com.quadavio.cloud.home.enter.queue.QueueUiModeHolder;
import com.quadavio.cloud.home.shop.ShopPurchaseNotifier;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class EnterGameViewModel_Factory implements Factory<EnterGameViewModel> {
  // There is one provider per constructor parameter of EnterGameViewModel, and they are kept in
  // the same order as those parameters.
  private final Provider<ServerRepository> serverProvider;

  private final Provider<ILoginService> loginServiceProvider;

  private final Provider<IHomeService> homeServiceProvider;

  private final Provider<IWebViewService> webServiceProvider;

  private final Provider<IWalletManager> walletManagerProvider;

  private final Provider<QueueUiModeHolder> queueUiModeHolderProvider;

  private final Provider<ShopPurchaseNotifier> shopPurchaseNotifierProvider;

  private final Provider<BannerService> bannerServiceProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  // Private, so the factory is built only through create.
  private EnterGameViewModel_Factory(Provider<ServerRepository> serverProvider,
      Provider<ILoginService> loginServiceProvider, Provider<IHomeService> homeServiceProvider,
      Provider<IWebViewService> webServiceProvider,
      Provider<IWalletManager> walletManagerProvider,
      Provider<QueueUiModeHolder> queueUiModeHolderProvider,
      Provider<ShopPurchaseNotifier> shopPurchaseNotifierProvider,
      Provider<BannerService> bannerServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider) {
    this.serverProvider = serverProvider;
    this.loginServiceProvider = loginServiceProvider;
    this.homeServiceProvider = homeServiceProvider;
    this.webServiceProvider = webServiceProvider;
    this.walletManagerProvider = walletManagerProvider;
    this.queueUiModeHolderProvider = queueUiModeHolderProvider;
    this.shopPurchaseNotifierProvider = shopPurchaseNotifierProvider;
    this.bannerServiceProvider = bannerServiceProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
  }

  @Override
  public EnterGameViewModel get() {
    // Each call resolves all nine providers and returns a new ViewModel, since nothing is cached
    // here. The get() calls run left to right, so if one provider throws, the later ones are never
    // asked and no ViewModel is made.
    return newInstance(serverProvider.get(), loginServiceProvider.get(), homeServiceProvider.get(), webServiceProvider.get(), walletManagerProvider.get(), queueUiModeHolderProvider.get(), shopPurchaseNotifierProvider.get(), bannerServiceProvider.get(), eventLogServiceProvider.get());
  }

  // The argument order matches the private constructor, and the providers are handed to it
  // unchanged.
  public static EnterGameViewModel_Factory create(Provider<ServerRepository> serverProvider,
      Provider<ILoginService> loginServiceProvider, Provider<IHomeService> homeServiceProvider,
      Provider<IWebViewService> webServiceProvider,
      Provider<IWalletManager> walletManagerProvider,
      Provider<QueueUiModeHolder> queueUiModeHolderProvider,
      Provider<ShopPurchaseNotifier> shopPurchaseNotifierProvider,
      Provider<BannerService> bannerServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider) {
    return new EnterGameViewModel_Factory(serverProvider, loginServiceProvider, homeServiceProvider, webServiceProvider, walletManagerProvider, queueUiModeHolderProvider, shopPurchaseNotifierProvider, bannerServiceProvider, eventLogServiceProvider);
  }

  // Passes its arguments straight to the EnterGameViewModel constructor, so that constructor's
  // parameter list must match these nine types in this order. Changing the constructor means
  // changing this method, get(), create and the private constructor together.
  public static EnterGameViewModel newInstance(ServerRepository server,
      ILoginService loginService, IHomeService homeService, IWebViewService webService,
      IWalletManager walletManager, QueueUiModeHolder queueUiModeHolder,
      ShopPurchaseNotifier shopPurchaseNotifier, BannerService bannerService,
      IEventLogService eventLogService) {
    return new EnterGameViewModel(server, loginService, homeService, webService, walletManager, queueUiModeHolder, shopPurchaseNotifier, bannerService, eventLogService);
  }
}
