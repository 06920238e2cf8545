/*
 * Exposes the KeyModule entry for GameSettingViewModel as a Factory of Boolean, so it can be
 * supplied like any other dependency.
 */
package com.quadavio.cloud.cloudgame.model;

import dagger.internal.Factory;

public final class GameSettingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static GameSettingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to the module method, so the returned value is always true.
   */
  public static boolean provide() {
    return GameSettingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The factory holds no state, so one instance created on first use is shared by every create
   * call.
   */
  private static final class InstanceHolder {
    static final GameSettingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GameSettingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
