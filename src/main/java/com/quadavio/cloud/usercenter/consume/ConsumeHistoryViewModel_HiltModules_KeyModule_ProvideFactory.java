/*
 * Exposes KeyModule.provide as a Factory: create hands out one shared instance held by the nested
 * holder class, and get boxes the returned boolean on each call.
 */
package com.quadavio.cloud.usercenter.consume;

import dagger.internal.Factory;

public final class ConsumeHistoryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ConsumeHistoryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ConsumeHistoryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder only when create first reads INSTANCE, so the shared instance
   * is built lazily and class initialization ensures there is only one, with no explicit locking.
   */
  private static final class InstanceHolder {
    static final ConsumeHistoryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConsumeHistoryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
