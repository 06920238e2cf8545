/*
 * Fills EnterGameFragment's injected fields from five providers. create wraps the providers, and
 * injectMembers asks each one for a value and passes it to a static setter that writes the
 * fragment's field directly, so those fields must be reachable from this package. The static
 * setters can also be called on their own to set a single field.
 */
package com.quadavio.cloud.home.enter;

import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.IVersionUpdateService;
import com.quadavio.cloud.core.di.IWalletManager;
import com.quadavio.cloud.core.di.IWebViewService;
import com.quadavio.cloud.home.shop.ShopHelper;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class EnterGameFragment_MembersInjector implements MembersInjector<EnterGameFragment> {
  private final Provider<IWebViewService> webviewServiceProvider;

  private final Provider<IVersionUpdateService> versionUpdateServiceProvider;

  private final Provider<IWalletManager> walletManagerProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private final Provider<ShopHelper> shopHelperProvider;

  /**
   * Private, so instances come only from create; the providers are kept as they are and not
   * resolved until injectMembers runs.
   */
  private EnterGameFragment_MembersInjector(Provider<IWebViewService> webviewServiceProvider,
      Provider<IVersionUpdateService> versionUpdateServiceProvider,
      Provider<IWalletManager> walletManagerProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<ShopHelper> shopHelperProvider) {
    this.webviewServiceProvider = webviewServiceProvider;
    this.versionUpdateServiceProvider = versionUpdateServiceProvider;
    this.walletManagerProvider = walletManagerProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
    this.shopHelperProvider = shopHelperProvider;
  }

  @Override
  public void injectMembers(EnterGameFragment instance) {
    // Fields are set in this fixed order, with one get() per provider on each call; whether
    // repeated calls give the same object depends on each provider.
    injectWebviewService(instance, webviewServiceProvider.get());
    injectVersionUpdateService(instance, versionUpdateServiceProvider.get());
    injectWalletManager(instance, walletManagerProvider.get());
    injectEventLogService(instance, eventLogServiceProvider.get());
    injectShopHelper(instance, shopHelperProvider.get());
  }

  /**
   * This is the only way to build the injector, and the providers are stored as given without any
   * null check.
   */
  public static MembersInjector<EnterGameFragment> create(
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IVersionUpdateService> versionUpdateServiceProvider,
      Provider<IWalletManager> walletManagerProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<ShopHelper> shopHelperProvider) {
    return new EnterGameFragment_MembersInjector(webviewServiceProvider, versionUpdateServiceProvider, walletManagerProvider, eventLogServiceProvider, shopHelperProvider);
  }

  /**
   * Assigns the value exactly as given, null included, with no checks.
   */
  public static void injectWebviewService(EnterGameFragment instance,
      IWebViewService webviewService) {
    instance.webviewService = webviewService;
  }

  public static void injectVersionUpdateService(EnterGameFragment instance,
      IVersionUpdateService versionUpdateService) {
    instance.versionUpdateService = versionUpdateService;
  }

  public static void injectWalletManager(EnterGameFragment instance, IWalletManager walletManager) {
    instance.walletManager = walletManager;
  }

  public static void injectEventLogService(EnterGameFragment instance,
      IEventLogService eventLogService) {
    instance.eventLogService = eventLogService;
  }

  public static void injectShopHelper(EnterGameFragment instance, ShopHelper shopHelper) {
    instance.shopHelper = shopHelper;
  }
}
