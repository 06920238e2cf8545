/*
 * Exposes the application CoroutineScope from CoroutineModule to the dependency graph through a
 * single shared factory.
 */
package com.quadavio.cloud.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

public final class CoroutineModule_ProvideApplicationCoroutineScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return provideApplicationCoroutineScope();
  }

  public static CoroutineModule_ProvideApplicationCoroutineScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineScope provideApplicationCoroutineScope() {
    // Asks the module's singleton INSTANCE on each call. If it returns null,
    // checkNotNullFromProvides throws a NullPointerException instead of injecting null.
    return Preconditions.checkNotNullFromProvides(CoroutineModule.INSTANCE.provideApplicationCoroutineScope());
  }

  private static final class InstanceHolder {
    static final CoroutineModule_ProvideApplicationCoroutineScopeFactory INSTANCE = new CoroutineModule_ProvideApplicationCoroutineScopeFactory();
  }
}
