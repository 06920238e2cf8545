/*
 * Supplies a Boolean to the dependency graph by calling
 * SplashViewModel_HiltModules.KeyModule.provide(). get() boxes that primitive result, and create()
 * returns one shared factory because no instance holds any state.
 */
package com.quadavio.cloud.endfield.splash;

import dagger.internal.Factory;

public final class SplashViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive, so every get() calls the module method again and caches nothing.
    return provide();
  }

  /**
   * The factory is stateless, so one shared instance serves every caller. The holder class delays
   * creating it until first use.
   */
  public static SplashViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SplashViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SplashViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SplashViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
