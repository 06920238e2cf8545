/*
 * Returns the key-set flag for UserCenterViewModel by delegating to KeyModule.provide. The factory
 * holds no state, so create always returns one shared instance, which is built when InstanceHolder
 * is first loaded.
 */
package com.quadavio.cloud.usercenter;

import dagger.internal.Factory;

public final class UserCenterViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UserCenterViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UserCenterViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final UserCenterViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UserCenterViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
