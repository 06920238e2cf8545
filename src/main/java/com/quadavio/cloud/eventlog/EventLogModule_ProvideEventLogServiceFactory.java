/*
 * Supplies IEventLogService for dependency injection by calling
 * EventLogModule.provideEventLogService with a Lazy wallet manager instead of a ready instance.
 * get() wraps the stored provider in DoubleCheck.lazy, so IWalletManager is resolved only when the
 * service first asks for it. The module's result is then checked for null before it is returned.
 */
package com.quadavio.cloud.eventlog;

import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.IWalletManager;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class EventLogModule_ProvideEventLogServiceFactory implements Factory<IEventLogService> {
  private final EventLogModule module;

  private final Provider<IWalletManager> walletManagerLazyProvider;

  private EventLogModule_ProvideEventLogServiceFactory(EventLogModule module,
      Provider<IWalletManager> walletManagerLazyProvider) {
    this.module = module;
    this.walletManagerLazyProvider = walletManagerLazyProvider;
  }

  @Override
  public IEventLogService get() {
    // A new Lazy is built on every get() call, so the wallet manager is memoized within one
    // service instance only, not across calls to get().
    return provideEventLogService(module, DoubleCheck.lazy(walletManagerLazyProvider));
  }

  public static EventLogModule_ProvideEventLogServiceFactory create(EventLogModule module,
      Provider<IWalletManager> walletManagerLazyProvider) {
    return new EventLogModule_ProvideEventLogServiceFactory(module, walletManagerLazyProvider);
  }

  public static IEventLogService provideEventLogService(EventLogModule instance,
      Lazy<IWalletManager> walletManagerLazy) {
    // checkNotNullFromProvides throws if the module method returns null, so get() never hands back
    // a null service.
    return Preconditions.checkNotNullFromProvides(instance.provideEventLogService(walletManagerLazy));
  }
}
