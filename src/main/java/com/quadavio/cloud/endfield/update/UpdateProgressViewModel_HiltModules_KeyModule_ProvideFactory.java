/*
 * Supplies the KeyModule's boolean entry for UpdateProgressViewModel as a Dagger factory; create()
 * returns one shared instance, and get() boxes the true returned by KeyModule.provide().
 */
package com.quadavio.cloud.endfield.update;

import dagger.internal.Factory;

public final class UpdateProgressViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UpdateProgressViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UpdateProgressViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized, and INSTANCE built, only when create() first reads it.
   */
  private static final class InstanceHolder {
    static final UpdateProgressViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UpdateProgressViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
