/*
 * Fills HomeActivity's injectable fields from eight providers. create() only stores the providers;
 * injectMembers calls get() on each one in a fixed order and passes the result to a static setter
 * for that field. Each setter can also be called on its own to set a single field. The setters
 * write the activity's fields directly, so those fields must be accessible from this package and
 * cannot be private.
 */
package com.quadavio.cloud.home;

import com.quadavio.cloud.cloudgame.message.ServerMessageManager;
import com.quadavio.cloud.cloudgame.message.marquee.ServerMarqueeUIHelper;
import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.ILoginService;
import com.quadavio.cloud.core.di.IVersionUpdateService;
import com.quadavio.cloud.core.di.IWebViewService;
import com.quadavio.cloud.home.banner.BannerService;
import com.quadavio.cloud.home.shop.ShopHelper;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
  /**
   * Providers are stored rather than values, so every injectMembers call fetches its objects
   * again. Whether repeated calls yield the same instance depends on how each provider is bound.
   */
  private final Provider<ILoginService> loginServiceProvider;

  private final Provider<IWebViewService> webviewServiceProvider;

  private final Provider<IVersionUpdateService> versionUpdateServiceProvider;

  private final Provider<ServerMessageManager> serverMessageManagerProvider;

  private final Provider<ServerMarqueeUIHelper> marqueeUIHelperProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private final Provider<ShopHelper> shopHelperProvider;

  private final Provider<BannerService> bannerServiceProvider;

  /**
   * Private, so instances come only through create(), which takes the providers in the same order.
   */
  private HomeActivity_MembersInjector(Provider<ILoginService> loginServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IVersionUpdateService> versionUpdateServiceProvider,
      Provider<ServerMessageManager> serverMessageManagerProvider,
      Provider<ServerMarqueeUIHelper> marqueeUIHelperProvider,
      Provider<IEventLogService> eventLogServiceProvider, Provider<ShopHelper> shopHelperProvider,
      Provider<BannerService> bannerServiceProvider) {
    this.loginServiceProvider = loginServiceProvider;
    this.webviewServiceProvider = webviewServiceProvider;
    this.versionUpdateServiceProvider = versionUpdateServiceProvider;
    this.serverMessageManagerProvider = serverMessageManagerProvider;
    this.marqueeUIHelperProvider = marqueeUIHelperProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
    this.shopHelperProvider = shopHelperProvider;
    this.bannerServiceProvider = bannerServiceProvider;
  }

  /**
   * Fields are filled in this order: login, webview, version update, server messages, marquee,
   * event log, shop, banner. If a provider throws, injection stops there, and the fields after it
   * keep whatever value they held before.
   */
  @Override
  public void injectMembers(HomeActivity instance) {
    // get() runs at injection time, not in create(), so each dependency is obtained only when an
    // activity is actually injected.
    injectLoginService(instance, loginServiceProvider.get());
    injectWebviewService(instance, webviewServiceProvider.get());
    injectVersionUpdateService(instance, versionUpdateServiceProvider.get());
    injectServerMessageManager(instance, serverMessageManagerProvider.get());
    injectMarqueeUIHelper(instance, marqueeUIHelperProvider.get());
    injectEventLogService(instance, eventLogServiceProvider.get());
    injectShopHelper(instance, shopHelperProvider.get());
    injectBannerService(instance, bannerServiceProvider.get());
  }

  public static MembersInjector<HomeActivity> create(Provider<ILoginService> loginServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IVersionUpdateService> versionUpdateServiceProvider,
      Provider<ServerMessageManager> serverMessageManagerProvider,
      Provider<ServerMarqueeUIHelper> marqueeUIHelperProvider,
      Provider<IEventLogService> eventLogServiceProvider, Provider<ShopHelper> shopHelperProvider,
      Provider<BannerService> bannerServiceProvider) {
    return new HomeActivity_MembersInjector(loginServiceProvider, webviewServiceProvider, versionUpdateServiceProvider, serverMessageManagerProvider, marqueeUIHelperProvider, eventLogServiceProvider, shopHelperProvider, bannerServiceProvider);
  }

  /**
   * Each inject* setter overwrites its field with whatever it receives, including null, without
   * checking the value.
   */
  public static void injectLoginService(HomeActivity instance, ILoginService loginService) {
    instance.loginService = loginService;
  }

  public static void injectWebviewService(HomeActivity instance, IWebViewService webviewService) {
    instance.webviewService = webviewService;
  }

  public static void injectVersionUpdateService(HomeActivity instance,
      IVersionUpdateService versionUpdateService) {
    instance.versionUpdateService = versionUpdateService;
  }

  public static void injectServerMessageManager(HomeActivity instance,
      ServerMessageManager serverMessageManager) {
    instance.serverMessageManager = serverMessageManager;
  }

  public static void injectMarqueeUIHelper(HomeActivity instance,
      ServerMarqueeUIHelper marqueeUIHelper) {
    instance.marqueeUIHelper = marqueeUIHelper;
  }

  public static void injectEventLogService(HomeActivity instance,
      IEventLogService eventLogService) {
    instance.eventLogService = eventLogService;
  }

  public static void injectShopHelper(HomeActivity instance, ShopHelper shopHelper) {
    instance.shopHelper = shopHelper;
  }

  public static void injectBannerService(HomeActivity instance, BannerService bannerService) {
    instance.bannerService = bannerService;
  }
}
