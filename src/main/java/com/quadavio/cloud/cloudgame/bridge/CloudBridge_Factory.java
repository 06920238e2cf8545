/*
 * Builds CloudBridge objects from six providers: event dispatcher, login service, event log
 * service, gamepad manager, vibration manager and statistics helper. create stores the providers
 * because the constructor is private. get() resolves every provider and passes the values to
 * newInstance, which calls the CloudBridge constructor. No result is kept, so every get() returns
 * a separate bridge, although what each provider hands back depends on how it was built.
 */
package com.quadavio.cloud.cloudgame.bridge;

import com.quadavio.cloud.cloudgame.event.CloudEventDispatcher;
import com.quadavio.cloud.cloudgame.gamepad.GameVibrationManager;
import com.quadavio.cloud.cloudgame.gamepad.GamepadManager;
import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.ILoginService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class CloudBridge_Factory implements Factory<CloudBridge> {
  /**
   * Held as providers so each dependency is fetched per get() call instead of once when the
   * factory is made.
   */
  private final Provider<CloudEventDispatcher> dispatcherProvider;

  private final Provider<ILoginService> loginServiceProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private final Provider<GamepadManager> gamepadManagerProvider;

  private final Provider<GameVibrationManager> gameVibrationManagerProvider;

  private final Provider<GameStatisticsHelper> gameStatisticsHelperProvider;

  private CloudBridge_Factory(Provider<CloudEventDispatcher> dispatcherProvider,
      Provider<ILoginService> loginServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<GamepadManager> gamepadManagerProvider,
      Provider<GameVibrationManager> gameVibrationManagerProvider,
      Provider<GameStatisticsHelper> gameStatisticsHelperProvider) {
    this.dispatcherProvider = dispatcherProvider;
    this.loginServiceProvider = loginServiceProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
    this.gamepadManagerProvider = gamepadManagerProvider;
    this.gameVibrationManagerProvider = gameVibrationManagerProvider;
    this.gameStatisticsHelperProvider = gameStatisticsHelperProvider;
  }

  @Override
  public CloudBridge get() {
    // The six provider calls run left to right; if one throws, the later providers are not asked
    // and no bridge is created.
    return newInstance(dispatcherProvider.get(), loginServiceProvider.get(), eventLogServiceProvider.get(), gamepadManagerProvider.get(), gameVibrationManagerProvider.get(), gameStatisticsHelperProvider.get());
  }

  /**
   * The argument order matches the CloudBridge constructor, so the factory only forwards and never
   * reorders the values.
   */
  public static CloudBridge_Factory create(Provider<CloudEventDispatcher> dispatcherProvider,
      Provider<ILoginService> loginServiceProvider,
      Provider<IEventLogService> eventLogServiceProvider,
      Provider<GamepadManager> gamepadManagerProvider,
      Provider<GameVibrationManager> gameVibrationManagerProvider,
      Provider<GameStatisticsHelper> gameStatisticsHelperProvider) {
    return new CloudBridge_Factory(dispatcherProvider, loginServiceProvider, eventLogServiceProvider, gamepadManagerProvider, gameVibrationManagerProvider, gameStatisticsHelperProvider);
  }

  /**
   * Direct construction path for callers that already have the six dependencies; no provider is
   * touched.
   */
  public static CloudBridge newInstance(CloudEventDispatcher dispatcher,
      ILoginService loginService, IEventLogService eventLogService, GamepadManager gamepadManager,
      GameVibrationManager gameVibrationManager, GameStatisticsHelper gameStatisticsHelper) {
    return new CloudBridge(dispatcher, loginService, eventLogService, gamepadManager, gameVibrationManager, gameStatisticsHelper);
  }
}
