/*
 * Supplies the marker value that KeyModule contributes for SettingViewModel's key. get and the
 * static provide both return KeyModule.provide(), which is true, and create returns one shared
 * factory built on first use.
 */
package com.quadavio.cloud.home.settings;

import dagger.internal.Factory;

public final class SettingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SettingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SettingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder class only on first access, so the single factory is built
   * lazily and exactly once, even across threads.
   */
  private static final class InstanceHolder {
    static final SettingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SettingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
