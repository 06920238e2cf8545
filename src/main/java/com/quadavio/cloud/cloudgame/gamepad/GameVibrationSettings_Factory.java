/*
 * Builds GameVibrationSettings instances, which need no dependencies.
 */
package com.quadavio.cloud.cloudgame.gamepad;

import dagger.internal.Factory;

public final class GameVibrationSettings_Factory implements Factory<GameVibrationSettings> {
  @Override
  public GameVibrationSettings get() {
    return newInstance();
  }

  public static GameVibrationSettings_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GameVibrationSettings newInstance() {
    return new GameVibrationSettings();
  }

  /**
   * The single factory is created on the first create call through class initialisation and is
   * then shared, while get still returns a new settings object each time.
   */
  private static final class InstanceHolder {
    static final GameVibrationSettings_Factory INSTANCE = new GameVibrationSettings_Factory();
  }
}
