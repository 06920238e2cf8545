/*
 * Exposes the KeyModule entry for PlayGameViewModel as a Factory of Boolean, so it can be supplied
 * like other dependencies.
 */
package com.quadavio.cloud.cloudgame.model;

import dagger.internal.Factory;

public final class PlayGameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PlayGameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Delegates to the module method, so the result is always true.
   */
  public static boolean provide() {
    return PlayGameViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The factory holds no state, so one lazily created instance serves every create call.
   */
  private static final class InstanceHolder {
    static final PlayGameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PlayGameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
