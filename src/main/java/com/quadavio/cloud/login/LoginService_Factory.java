/*
 * Builds LoginService instances for the Dagger graph from providers of its five dependencies.
 * create stores the providers, get() resolves each one and calls newInstance, and newInstance
 * calls the LoginService constructor directly. As a result every get() yields a new LoginService
 * object, and the factory itself keeps no instance. The parameter order here must match the
 * constructor's order.
 */
package com.quadavio.cloud.login;

import com.quadavio.cloud.core.di.IEventLogService;
import com.quadavio.cloud.core.di.IGameService;
import com.quadavio.cloud.core.di.IServerMessageManager;
import com.quadavio.cloud.core.di.IWalletManager;
import com.quadavio.cloud.core.di.IWebViewService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LoginService_Factory implements Factory<LoginService> {
  private final Provider<IGameService> cloudGameServiceProvider;

  private final Provider<IWebViewService> webviewServiceProvider;

  private final Provider<IEventLogService> eventlogServiceProvider;

  private final Provider<IServerMessageManager> serverMessageManagerProvider;

  private final Provider<IWalletManager> walletManagerProvider;

  private LoginService_Factory(
      Provider<IGameService> cloudGameServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IEventLogService> eventlogServiceProvider,
      Provider<IServerMessageManager> serverMessageManagerProvider,
      Provider<IWalletManager> walletManagerProvider) {
    this.cloudGameServiceProvider = cloudGameServiceProvider;
    this.webviewServiceProvider = webviewServiceProvider;
    this.eventlogServiceProvider = eventlogServiceProvider;
    this.serverMessageManagerProvider = serverMessageManagerProvider;
    this.walletManagerProvider = walletManagerProvider;
  }

  @Override
  public LoginService get() {
    // Each call resolves all five providers again before construction, so a provider that returns
    // a new object on every call also gives each service fresh dependencies.
    return newInstance(cloudGameServiceProvider.get(), webviewServiceProvider.get(), eventlogServiceProvider.get(), serverMessageManagerProvider.get(), walletManagerProvider.get());
  }

  public static LoginService_Factory create(
      Provider<IGameService> cloudGameServiceProvider,
      Provider<IWebViewService> webviewServiceProvider,
      Provider<IEventLogService> eventlogServiceProvider,
      Provider<IServerMessageManager> serverMessageManagerProvider,
      Provider<IWalletManager> walletManagerProvider) {
    return new LoginService_Factory(cloudGameServiceProvider, webviewServiceProvider, eventlogServiceProvider, serverMessageManagerProvider, walletManagerProvider);
  }

  /**
   * Static, so code that already holds the dependencies can build a LoginService without wrapping
   * them in providers; no null checks are applied here.
   */
  public static LoginService newInstance(IGameService cloudGameService,
      IWebViewService webviewService, IEventLogService eventlogService,
      IServerMessageManager serverMessageManager, IWalletManager walletManager) {
    return new LoginService(cloudGameService, webviewService, eventlogService, serverMessageManager, walletManager);
  }
}
