/*
 * Builds ConsumeHistoryViewModel instances for injection: create stores three providers, and each
 * get() pulls a ServerRepository, an IEventLogService and a Context from them and passes them
 * through newInstance to the constructor.
 */
package com.quadavio.cloud.usercenter.consume;

import android.content.Context;

import com.quadavio.cloud.core.data.ServerRepository;
import com.quadavio.cloud.core.di.IEventLogService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ConsumeHistoryViewModel_Factory implements Factory<ConsumeHistoryViewModel> {
  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<IEventLogService> eventLogServiceProvider;

  private final Provider<Context> appContextProvider;

  private ConsumeHistoryViewModel_Factory(Provider<ServerRepository> serverRepositoryProvider,
      Provider<IEventLogService> eventLogServiceProvider, Provider<Context> appContextProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.eventLogServiceProvider = eventLogServiceProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ConsumeHistoryViewModel get() {
    // Providers are read on every call, so each get() returns a new ViewModel; the argument order
    // must match the constructor's.
    return newInstance(serverRepositoryProvider.get(), eventLogServiceProvider.get(), appContextProvider.get());
  }

  /**
   * No provider is checked here; a null provider fails only later, when get() calls it.
   */
  public static ConsumeHistoryViewModel_Factory create(
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<IEventLogService> eventLogServiceProvider, Provider<Context> appContextProvider) {
    return new ConsumeHistoryViewModel_Factory(serverRepositoryProvider, eventLogServiceProvider, appContextProvider);
  }

  /**
   * Static path for callers that already hold the three dependencies and need no providers.
   */
  public static ConsumeHistoryViewModel newInstance(ServerRepository serverRepository,
      IEventLogService eventLogService, Context appContext) {
    return new ConsumeHistoryViewModel(serverRepository, eventLogService, appContext);
  }
}
