/*
 * Fills the four service fields of a GameSettingFragment from providers held since construction.
 * The create method builds an injector around the providers. Each injectMembers call then pulls a
 * value from every provider and passes it to a static setter that writes the matching field. The
 * static setters can also be called on their own to set one field.
 */
package com.quadavio.cloud.cloudgame.view;

import com.quadavio.cloud.cloudgame.message.ServerMessageManager;
import com.quadavio.cloud.core.di.IBannerService;
import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.IWebViewService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class GameSettingFragment_MembersInjector implements MembersInjector<GameSettingFragment> {
  private final Provider<IWebViewService> webviewServiceProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private final Provider<ServerMessageManager> serverMessageManagerProvider;

  private final Provider<IBannerService> bannerServiceProvider;

  /**
   * Private, so instances come only through create. The providers are stored as given, with no
   * null check.
   */
  private GameSettingFragment_MembersInjector(Provider<IWebViewService> webviewServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<ServerMessageManager> serverMessageManagerProvider,
      Provider<IBannerService> bannerServiceProvider) {
    this.webviewServiceProvider = webviewServiceProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
    this.serverMessageManagerProvider = serverMessageManagerProvider;
    this.bannerServiceProvider = bannerServiceProvider;
  }

  @Override
  public void injectMembers(GameSettingFragment instance) {
    // Providers are read at call time, not at construction, so whether a field gets a shared or a
    // fresh object depends on each provider. Fields are written in this order; if a provider
    // throws, the fields set before it stay set and the rest keep their old values.
    injectWebviewService(instance, webviewServiceProvider.get());
    injectEventLogService(instance, eventLogServiceProvider.get());
    injectServerMessageManager(instance, serverMessageManagerProvider.get());
    injectBannerService(instance, bannerServiceProvider.get());
  }

  public static MembersInjector<GameSettingFragment> create(
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<ServerMessageManager> serverMessageManagerProvider,
      Provider<IBannerService> bannerServiceProvider) {
    return new GameSettingFragment_MembersInjector(webviewServiceProvider, eventLogServiceProvider, serverMessageManagerProvider, bannerServiceProvider);
  }

  public static void injectWebviewService(GameSettingFragment instance,
      IWebViewService webviewService) {
    // Assigns the field directly, so the field cannot be private; it must stay visible within this
    // package.
    instance.webviewService = webviewService;
  }

  public static void injectEventLogService(GameSettingFragment instance,
      IEventLogService eventLogService) {
    instance.eventLogService = eventLogService;
  }

  public static void injectServerMessageManager(GameSettingFragment instance,
      ServerMessageManager serverMessageManager) {
    instance.serverMessageManager = serverMessageManager;
  }

  public static void injectBannerService(GameSettingFragment instance,
      IBannerService bannerService) {
    instance.bannerService = bannerService;
  }
}
