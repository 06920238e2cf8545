/*
 * Dagger factory for KeyModule's Boolean key-set entry. create returns one shared instance from a
 * lazily loaded holder, and get() yields true through KeyModule.provide.
 */
package com.quadavio.cloud.home.enter;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class EnterGameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EnterGameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EnterGameViewModel_HiltModules.KeyModule.provide();
  }

  // The JVM creates INSTANCE on first use of this holder class, so creation is lazy and happens
  // only once.
  private static final class InstanceHolder {
    static final EnterGameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EnterGameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
