/*
 * Fills nine fields of a PlayGameActivity, from the cloud bridge to the vibration manager, with
 * values drawn from providers. The create method wraps the nine providers in one injector. Each
 * injectMembers call reads each provider once, in a fixed order, and hands each value to a static
 * setter that assigns the matching field. The setters need no injector instance and can set a
 * single field on their own.
 */
package com.quadavio.cloud.cloudgame.view;

import com.quadavio.cloud.cloudgame.OtherAppService;
import com.quadavio.cloud.cloudgame.bridge.CloudBridge;
import com.quadavio.cloud.cloudgame.gamepad.GameVibrationManager;
import com.quadavio.cloud.cloudgame.message.ServerMessageManager;
import com.quadavio.cloud.cloudgame.message.marquee.ServerMarqueeUIHelper;
import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.ILoginService;
import com.quadavio.cloud.core.di.IShareService;
import com.quadavio.cloud.core.di.IWebViewService;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class PlayGameActivity_MembersInjector implements MembersInjector<PlayGameActivity> {
  private final Provider<CloudBridge> cloudBridgeProvider;

  /**
   * The field name and the type it supplies differ: this provider yields an OtherAppService, which
   * is written to the activity's cloudAppService field.
   */
  private final Provider<OtherAppService> cloudAppServiceProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private final Provider<ILoginService> loginServiceProvider;

  private final Provider<IWebViewService> webviewServiceProvider;

  private final Provider<IShareService> shareServiceProvider;

  private final Provider<ServerMessageManager> serverMessageManagerProvider;

  private final Provider<ServerMarqueeUIHelper> marqueeUIHelperProvider;

  private final Provider<GameVibrationManager> gameVibrationManagerProvider;

  /**
   * Private, so instances come only from create, which forwards the nine providers in this same
   * order.
   */
  private PlayGameActivity_MembersInjector(Provider<CloudBridge> cloudBridgeProvider,
      Provider<OtherAppService> cloudAppServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<ILoginService> loginServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IShareService> shareServiceProvider,
      Provider<ServerMessageManager> serverMessageManagerProvider,
      Provider<ServerMarqueeUIHelper> marqueeUIHelperProvider,
      Provider<GameVibrationManager> gameVibrationManagerProvider) {
    this.cloudBridgeProvider = cloudBridgeProvider;
    this.cloudAppServiceProvider = cloudAppServiceProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
    this.loginServiceProvider = loginServiceProvider;
    this.webviewServiceProvider = webviewServiceProvider;
    this.shareServiceProvider = shareServiceProvider;
    this.serverMessageManagerProvider = serverMessageManagerProvider;
    this.marqueeUIHelperProvider = marqueeUIHelperProvider;
    this.gameVibrationManagerProvider = gameVibrationManagerProvider;
  }

  @Override
  public void injectMembers(PlayGameActivity instance) {
    // Each get() runs now, once per injection, so calling injectMembers twice on one activity asks
    // every provider again and overwrites all nine fields. The order is fixed: if
    // cloudBridgeProvider throws, no field changes; if a later provider throws, the fields before
    // it are already set.
    injectCloudBridge(instance, cloudBridgeProvider.get());
    injectCloudAppService(instance, cloudAppServiceProvider.get());
    injectEventLogService(instance, eventLogServiceProvider.get());
    injectLoginService(instance, loginServiceProvider.get());
    injectWebviewService(instance, webviewServiceProvider.get());
    injectShareService(instance, shareServiceProvider.get());
    injectServerMessageManager(instance, serverMessageManagerProvider.get());
    injectMarqueeUIHelper(instance, marqueeUIHelperProvider.get());
    injectGameVibrationManager(instance, gameVibrationManagerProvider.get());
  }

  /**
   * Each call builds a new injector, and no provider is read until injectMembers runs.
   */
  public static MembersInjector<PlayGameActivity> create(
      Provider<CloudBridge> cloudBridgeProvider,
      Provider<OtherAppService> cloudAppServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<ILoginService> loginServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IShareService> shareServiceProvider,
      Provider<ServerMessageManager> serverMessageManagerProvider,
      Provider<ServerMarqueeUIHelper> marqueeUIHelperProvider,
      Provider<GameVibrationManager> gameVibrationManagerProvider) {
    return new PlayGameActivity_MembersInjector(cloudBridgeProvider, cloudAppServiceProvider, eventLogServiceProvider, loginServiceProvider, webviewServiceProvider, shareServiceProvider, serverMessageManagerProvider, marqueeUIHelperProvider, gameVibrationManagerProvider);
  }

  public static void injectCloudBridge(PlayGameActivity instance, CloudBridge cloudBridge) {
    // Assigns the field directly, so it must stay visible within this package; making it private
    // would break this line.
    instance.cloudBridge = cloudBridge;
  }

  public static void injectCloudAppService(PlayGameActivity instance,
      OtherAppService cloudAppService) {
    // Same direct-assignment pattern as the setter above; a null passed here is stored as is.
    instance.cloudAppService = cloudAppService;
  }

  public static void injectEventLogService(PlayGameActivity instance,
      IEventLogService eventLogService) {
    instance.eventLogService = eventLogService;
  }

  public static void injectLoginService(PlayGameActivity instance, ILoginService loginService) {
    instance.loginService = loginService;
  }

  public static void injectWebviewService(PlayGameActivity instance,
      IWebViewService webviewService) {
    instance.webviewService = webviewService;
  }

  public static void injectShareService(PlayGameActivity instance, IShareService shareService) {
    instance.shareService = shareService;
  }

  public static void injectServerMessageManager(PlayGameActivity instance,
      ServerMessageManager serverMessageManager) {
    instance.serverMessageManager = serverMessageManager;
  }

  public static void injectMarqueeUIHelper(PlayGameActivity instance,
      ServerMarqueeUIHelper marqueeUIHelper) {
    instance.marqueeUIHelper = marqueeUIHelper;
  }

  public static void injectGameVibrationManager(PlayGameActivity instance,
      GameVibrationManager gameVibrationManager) {
    // Last field set by injectMembers, so on a normal return every one of the nine fields holds a
    // value from its provider.
    instance.gameVibrationManager = gameVibrationManager;
  }
}
