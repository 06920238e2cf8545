/*
 * Builds a WalletManager from a ServerRepository and an IWebViewService, both supplied by
 * providers.
 */
package com.quadavio.cloud.cloudgame.wallet;

import com.quadavio.cloud.core.data.ServerRepository;
import com.quadavio.cloud.core.di.IWebViewService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WalletManager_Factory implements Factory<WalletManager> {
  private final Provider<ServerRepository> serverProvider;

  private final Provider<IWebViewService> webviewServiceProvider;

  private WalletManager_Factory(Provider<ServerRepository> serverProvider,
      Provider<IWebViewService> webviewServiceProvider) {
    this.serverProvider = serverProvider;
    this.webviewServiceProvider = webviewServiceProvider;
  }

  @Override
  public WalletManager get() {
    // Reads both providers on every call, so each get() constructs a new WalletManager. The server
    // is fetched before the web-view service.
    return newInstance(serverProvider.get(), webviewServiceProvider.get());
  }

  public static WalletManager_Factory create(Provider<ServerRepository> serverProvider,
      Provider<IWebViewService> webviewServiceProvider) {
    return new WalletManager_Factory(serverProvider, webviewServiceProvider);
  }

  /**
   * Skips the providers and takes the two dependencies directly, in constructor order.
   */
  public static WalletManager newInstance(ServerRepository server,
      IWebViewService webviewService) {
    return new WalletManager(server, webviewService);
  }
}
