/*
 * Adapts VersionUpdateModule.provideVersionUpdateService() into a Dagger factory for
 * IVersionUpdateService, calling the stored module each time get() runs.
 */
package com.quadavio.cloud.endfield.update;

import com.quadavio.cloud.core.di.IVersionUpdateService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VersionUpdateModule_ProvideVersionUpdateServiceFactory implements Factory<IVersionUpdateService> {
  private final VersionUpdateModule module;

  private VersionUpdateModule_ProvideVersionUpdateServiceFactory(VersionUpdateModule module) {
    this.module = module;
  }

  @Override
  public IVersionUpdateService get() {
    return provideVersionUpdateService(module);
  }

  public static VersionUpdateModule_ProvideVersionUpdateServiceFactory create(
      VersionUpdateModule module) {
    return new VersionUpdateModule_ProvideVersionUpdateServiceFactory(module);
  }

  public static IVersionUpdateService provideVersionUpdateService(VersionUpdateModule instance) {
    // Delegates to the given module instance and passes the result through
    // checkNotNullFromProvides, so a null from the module throws instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideVersionUpdateService());
  }
}
