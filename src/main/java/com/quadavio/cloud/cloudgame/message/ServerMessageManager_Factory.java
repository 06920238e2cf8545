/*
 * Builds ServerMessageManager instances from a server repository, web view service, wallet manager
 * and a lazily resolved event log service. create stores the four providers, get resolves them and
 * calls newInstance, and newInstance passes the values to the constructor in the same positional
 * order.
 */
package com.quadavio.cloud.cloudgame.message;

import com.quadavio.cloud.core.data.ServerRepository;
import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.IWalletManager;
import com.quadavio.cloud.core.di.IWebViewService;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ServerMessageManager_Factory implements Factory<ServerMessageManager> {
  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<IWebViewService> webviewServiceProvider;

  private final Provider<IWalletManager> walletManagerProvider;

  private final Provider<IEventLogService> eventLogServiceLazyProvider;

  /**
   * Providers are kept unresolved, so constructing the factory does not build any dependency; the
   * parameter order here, in create and in newInstance has to stay aligned because every step
   * passes values by position.
   */
  private ServerMessageManager_Factory(Provider<ServerRepository> serverRepositoryProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IWalletManager> walletManagerProvider,
      Provider<IEventLogService> eventLogServiceLazyProvider) {
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.webviewServiceProvider = webviewServiceProvider;
    this.walletManagerProvider = walletManagerProvider;
    this.eventLogServiceLazyProvider = eventLogServiceLazyProvider;
  }

  @Override
  public ServerMessageManager get() {
    // The first three dependencies are fetched eagerly, in argument order, on every call. The
    // event log service is only wrapped in a DoubleCheck lazy, so its provider is not consulted
    // until the manager first asks for it, and that result is then reused by that manager alone.
    return newInstance(serverRepositoryProvider.get(), webviewServiceProvider.get(), walletManagerProvider.get(), DoubleCheck.lazy(eventLogServiceLazyProvider));
  }

  public static ServerMessageManager_Factory create(
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IWalletManager> walletManagerProvider,
      Provider<IEventLogService> eventLogServiceLazyProvider) {
    return new ServerMessageManager_Factory(serverRepositoryProvider, webviewServiceProvider, walletManagerProvider, eventLogServiceLazyProvider);
  }

  public static ServerMessageManager newInstance(ServerRepository serverRepository,
      IWebViewService webviewService, IWalletManager walletManager,
      Lazy<IEventLogService> eventLogServiceLazy) {
    return new ServerMessageManager(serverRepository, webviewService, walletManager, eventLogServiceLazy);
  }
}
