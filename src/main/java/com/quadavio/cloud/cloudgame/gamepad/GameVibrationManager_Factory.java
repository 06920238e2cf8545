/*
 * Builds GameVibrationManager instances from a GameVibrationSettings and a GamepadManager. Both
 * providers are stored unresolved by create and read only inside get, so making the factory builds
 * nothing.
 */
package com.quadavio.cloud.cloudgame.gamepad;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GameVibrationManager_Factory implements Factory<GameVibrationManager> {
  private final Provider<GameVibrationSettings> vibrationSettingsProvider;

  private final Provider<GamepadManager> gamepadManagerProvider;

  private GameVibrationManager_Factory(Provider<GameVibrationSettings> vibrationSettingsProvider,
      Provider<GamepadManager> gamepadManagerProvider) {
    this.vibrationSettingsProvider = vibrationSettingsProvider;
    this.gamepadManagerProvider = gamepadManagerProvider;
  }

  @Override
  public GameVibrationManager get() {
    // Settings are fetched before the gamepad manager, and both are fetched again on every call,
    // so each call yields a new manager with whatever the providers return at that moment.
    return newInstance(vibrationSettingsProvider.get(), gamepadManagerProvider.get());
  }

  public static GameVibrationManager_Factory create(
      Provider<GameVibrationSettings> vibrationSettingsProvider,
      Provider<GamepadManager> gamepadManagerProvider) {
    return new GameVibrationManager_Factory(vibrationSettingsProvider, gamepadManagerProvider);
  }

  /**
   * Lets a caller that already holds both objects build the manager without going through
   * providers.
   */
  public static GameVibrationManager newInstance(GameVibrationSettings vibrationSettings,
      GamepadManager gamepadManager) {
    return new GameVibrationManager(vibrationSettings, gamepadManager);
  }
}
