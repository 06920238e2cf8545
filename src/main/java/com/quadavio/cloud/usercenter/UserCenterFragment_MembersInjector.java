/*
 * Fills the injected fields of a UserCenterFragment from six providers. create stores the
 * providers, and injectMembers resolves each provider once and passes the value to the matching
 * static setter, which writes straight into the fragment's field. The setters are public, so each
 * field can also be set on its own. Because they assign the fields directly from this package,
 * those fields in UserCenterFragment cannot be private.
 */
package com.quadavio.cloud.usercenter;

import com.quadavio.cloud.cloudgame.message.ServerMessageManager;
import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.IHomeService;
import com.quadavio.cloud.core.di.ILoginService;
import com.quadavio.cloud.core.di.IVersionUpdateService;
import com.quadavio.cloud.core.di.IWebViewService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class UserCenterFragment_MembersInjector implements MembersInjector<UserCenterFragment> {
  /**
   * Five providers are typed by interface, but serverMessageManagerProvider carries the concrete
   * ServerMessageManager class, so the fragment's field must accept that class.
   */
  private final Provider<ILoginService> loginServiceProvider;

  private final Provider<IHomeService> homeServiceProvider;

  private final Provider<IWebViewService> webviewServiceProvider;

  private final Provider<IVersionUpdateService> versionUpdateServiceProvider;

  private final Provider<ServerMessageManager> serverMessageManagerProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private UserCenterFragment_MembersInjector(Provider<ILoginService> loginServiceProvider,
      Provider<IHomeService> homeServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IVersionUpdateService> versionUpdateServiceProvider,
      Provider<ServerMessageManager> serverMessageManagerProvider,
      Provider<IEventLogService> eventLogServiceProvider) {
    this.loginServiceProvider = loginServiceProvider;
    this.homeServiceProvider = homeServiceProvider;
    this.webviewServiceProvider = webviewServiceProvider;
    this.versionUpdateServiceProvider = versionUpdateServiceProvider;
    this.serverMessageManagerProvider = serverMessageManagerProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
  }

  @Override
  public void injectMembers(UserCenterFragment instance) {
    // Fields are set in this fixed order with no null checks; if a provider throws, the fields set
    // before it keep their new values and the later fields are left unchanged.
    injectLoginService(instance, loginServiceProvider.get());
    injectHomeService(instance, homeServiceProvider.get());
    injectWebviewService(instance, webviewServiceProvider.get());
    injectVersionUpdateService(instance, versionUpdateServiceProvider.get());
    injectServerMessageManager(instance, serverMessageManagerProvider.get());
    injectEventLogService(instance, eventLogServiceProvider.get());
  }

  /**
   * Returns the MembersInjector interface type; the providers are only stored here and are not
   * resolved until injectMembers runs.
   */
  public static MembersInjector<UserCenterFragment> create(
      Provider<ILoginService> loginServiceProvider, Provider<IHomeService> homeServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IVersionUpdateService> versionUpdateServiceProvider,
      Provider<ServerMessageManager> serverMessageManagerProvider,
      Provider<IEventLogService> eventLogServiceProvider) {
    return new UserCenterFragment_MembersInjector(loginServiceProvider, homeServiceProvider, webviewServiceProvider, versionUpdateServiceProvider, serverMessageManagerProvider, eventLogServiceProvider);
  }

  /**
   * Overwrites any earlier value, so calling injectMembers a second time replaces every field with
   * values newly taken from the providers.
   */
  public static void injectLoginService(UserCenterFragment instance, ILoginService loginService) {
    instance.loginService = loginService;
  }

  public static void injectHomeService(UserCenterFragment instance, IHomeService homeService) {
    instance.homeService = homeService;
  }

  public static void injectWebviewService(UserCenterFragment instance,
      IWebViewService webviewService) {
    instance.webviewService = webviewService;
  }

  public static void injectVersionUpdateService(UserCenterFragment instance,
      IVersionUpdateService versionUpdateService) {
    instance.versionUpdateService = versionUpdateService;
  }

  public static void injectServerMessageManager(UserCenterFragment instance,
      ServerMessageManager serverMessageManager) {
    instance.serverMessageManager = serverMessageManager;
  }

  public static void injectEventLogService(UserCenterFragment instance,
      IEventLogService eventLogService) {
    instance.eventLogService = eventLogService;
  }
}
