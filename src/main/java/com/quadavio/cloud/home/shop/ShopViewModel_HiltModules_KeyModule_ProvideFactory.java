/*
 * Exposes the boolean from ShopViewModel_HiltModules.KeyModule.provide() as a Dagger Factory; the
 * static provide() forwards to it directly.
 */
package com.quadavio.cloud.home.shop;

import dagger.internal.Factory;

public final class ShopViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the constant true into a Boolean.
    return provide();
  }

  public static ShopViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Shared instance, created lazily on the first call.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ShopViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ShopViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShopViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
