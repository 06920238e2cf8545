/*
 * Fills the service fields of a SplashActivity from five Dagger providers. create() stores the
 * providers, and injectMembers() calls get() on each one and passes the result to a static setter
 * that assigns one field of the activity directly, so those fields must be visible from this
 * package. The static setters can also be called alone to set a single field without going through
 * the providers.
 */
package com.quadavio.cloud.endfield.splash;

import com.quadavio.cloud.core.di.IBannerService;
import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.ILoginService;
import com.quadavio.cloud.core.di.IVersionUpdateService;
import com.quadavio.cloud.core.di.IWebViewService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<IEventLogService> eventLogServiceProvider;

  private final Provider<IWebViewService> webviewServiceProvider;

  private final Provider<ILoginService> loginServiceProvider;

  private final Provider<IVersionUpdateService> versionUpdateServiceProvider;

  private final Provider<IBannerService> bannerServiceProvider;

  /**
   * Private; instances come only from create(), which passes the providers in the same order as
   * the fields are declared.
   */
  private SplashActivity_MembersInjector(Provider<IEventLogService> eventLogServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<ILoginService> loginServiceProvider,
      Provider<IVersionUpdateService> versionUpdateServiceProvider,
      Provider<IBannerService> bannerServiceProvider) {
    this.eventLogServiceProvider = eventLogServiceProvider;
    this.webviewServiceProvider = webviewServiceProvider;
    this.loginServiceProvider = loginServiceProvider;
    this.versionUpdateServiceProvider = versionUpdateServiceProvider;
    this.bannerServiceProvider = bannerServiceProvider;
  }

  public static MembersInjector<SplashActivity> create(
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<ILoginService> loginServiceProvider,
      Provider<IVersionUpdateService> versionUpdateServiceProvider,
      Provider<IBannerService> bannerServiceProvider) {
    return new SplashActivity_MembersInjector(eventLogServiceProvider, webviewServiceProvider, loginServiceProvider, versionUpdateServiceProvider, bannerServiceProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // Injection runs in a fixed order: event log, webview, login, version update, then banner.
    // Each provider's get() is called once per injectMembers() call, so whether the activity gets
    // a shared or a fresh service depends on how that provider is scoped.
    injectEventLogService(instance, eventLogServiceProvider.get());
    injectWebviewService(instance, webviewServiceProvider.get());
    injectLoginService(instance, loginServiceProvider.get());
    injectVersionUpdateService(instance, versionUpdateServiceProvider.get());
    injectBannerService(instance, bannerServiceProvider.get());
  }

  /**
   * Each setter writes straight to the field with no null check, so passing null clears the field,
   * and it never touches the providers.
   */
  public static void injectEventLogService(SplashActivity instance, IEventLogService eventLogService) {
    instance.eventLogService = eventLogService;
  }

  public static void injectWebviewService(SplashActivity instance, IWebViewService webviewService) {
    instance.webviewService = webviewService;
  }

  public static void injectLoginService(SplashActivity instance, ILoginService loginService) {
    instance.loginService = loginService;
  }

  public static void injectVersionUpdateService(SplashActivity instance,
      IVersionUpdateService versionUpdateService) {
    instance.versionUpdateService = versionUpdateService;
  }

  public static void injectBannerService(SplashActivity instance, IBannerService bannerService) {
    instance.bannerService = bannerService;
  }
}
