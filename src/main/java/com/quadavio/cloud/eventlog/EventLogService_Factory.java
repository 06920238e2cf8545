/*
 * Builds EventLogService through its constructor and hands it a DoubleCheck Lazy around the wallet
 * manager provider, so IWalletManager is resolved only on first use. create() only stores the
 * provider, and each get() builds a new service with its own Lazy.
 */
package com.quadavio.cloud.eventlog;

import com.quadavio.cloud.core.di.IWalletManager;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class EventLogService_Factory implements Factory<EventLogService> {
  private final Provider<IWalletManager> walletManagerLazyProvider;

  private EventLogService_Factory(Provider<IWalletManager> walletManagerLazyProvider) {
    this.walletManagerLazyProvider = walletManagerLazyProvider;
  }

  @Override
  public EventLogService get() {
    return newInstance(DoubleCheck.lazy(walletManagerLazyProvider));
  }

  public static EventLogService_Factory create(Provider<IWalletManager> walletManagerLazyProvider) {
    return new EventLogService_Factory(walletManagerLazyProvider);
  }

  public static EventLogService newInstance(Lazy<IWalletManager> walletManagerLazy) {
    return new EventLogService(walletManagerLazy);
  }
}
